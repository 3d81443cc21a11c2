/*
 * Stores one grid of float values, either as a plain float array or as compressed bytes held in
 * memory or in a shared byte resource, and runs arithmetic, statistics, reading and marshalling
 * over it. Incoming values are scanned for their minimum, maximum and missing status, then encoded
 * with the smallest fitting integer type at the current value resolution (or as raw floats) and
 * compressed, unless instant compression is switched off, in which case they stay as a float
 * array. Reads decode the bytes into per-thread scratch buffers, either whole, through an index
 * map, or through a mask that stores only some grid cells in packed order. putValues can hand
 * compression to a two-thread pool, and the pending future is merged back by waitForFuture, which
 * most public methods call before touching any state.
 */
package nl.ixvodex.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.io.FilePointer;

public final class Floats implements CloneableObject, MemorySizeProvider {
    /**
     * Each semaphore has a single permit, so together they allow at most two background
     * compressions in flight across all instances; putValues tries the first slot, then the
     * second, and compresses on the calling thread when both are taken.
     */
    private static final Semaphore BACKGROUND_COMPRESSION_SEMAPHORE_1 = new Semaphore(1);
    private static final Semaphore BACKGROUND_COMPRESSION_SEMAPHORE_2 = new Semaphore(1);
    /**
     * Two fixed worker threads fed by an unbounded queue; because core and maximum size are both
     * two, queued tasks never make the pool grow beyond two threads.
     */
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(
            2,
            2,
            1,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            ThreadUtils.createThreadFactory(new ThreadGroup("_Floats"), Thread.NORM_PRIORITY, "_floats_compression-"));
    /**
     * Per-thread scratch buffers reused between calls: a buffer handed out by one method is
     * overwritten by the next call on the same thread that uses the same cache, so anything built
     * in it must be used or compressed before then.
     */
    private static final ThreadLocalCache<byte[]> COMPRESSED_BUFFER = new ThreadLocalCache<byte[]>();
    private static final ThreadLocalCache<byte[]> UNCOMPRESSED_BUFFER = new ThreadLocalCache<byte[]>();
    /**
     * Holds the packed mask cells while converting between the full grid layout and the masked
     * byte layout.
     */
    private static final ThreadLocalCache<float[]> MASK_BUFFER = new ThreadLocalCache<float[]>();
    /**
     * FLOATS, A, B and C are kept apart so one operation can hold its own values and the decoded
     * values of up to two operands, plus an intermediate result, without one buffer overwriting
     * another.
     */
    private static final ThreadLocalCache<float[]> FLOATS_BUFFER = new ThreadLocalCache<float[]>();
    /**
     * One copy buffer per semaphore slot, so the values a background task reads are not
     * overwritten while it runs; the matching semaphore keeps a slot to one task at a time.
     */
    private static final ThreadLocalCache<float[]> BACKGROUND_COMPRESSION_BUFFER_1 = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> BACKGROUND_COMPRESSION_BUFFER_2 = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> A_FLOATS_BUFFER = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> B_FLOATS_BUFFER = new ThreadLocalCache<float[]>();
    private static final ThreadLocalCache<float[]> C_FLOATS_BUFFER = new ThreadLocalCache<float[]>();
    /**
     * Base size of one instance, to which getMemorySize adds the float array and owned compressed
     * bytes.
     */
    public static final long SHALLOW_MEMORY_SIZE = MemorySizeUtils.getShallowSizeOfInstanceOf(Floats.class);
    /**
     * Missing-status codes; 0 to 3 is the whole range the setters and constructors accept, and
     * CONTAINS_MISSINGS_UNKNOWN makes containsNaN rescan the values before answering.
     */
    public static final int CONTAINS_MISSINGS_UNKNOWN = 0;
    public static final int NO_MISSINGS = 1;
    public static final int SOME_MISSINGS = 2;
    public static final int ONLY_MISSINGS = 3;
    public static final int DEFAULT_GEOMETRY = 0;
    public static final int PREVIOUS_GEOMETRY = 1;
    public static final int MARSHALLED_GEOMETRY = 2;
    public static final Floats[] EMPTY_ARRAY = new Floats[0];
    /**
     * Integer encodings updateAutomaticNumberType may choose from when a value resolution is set;
     * the list is shared by default and passed by reference in clone.
     */
    private static final List<NumberType> DEFAULT_ALLOWED_INT_NUMBER_TYPES = Arrays.asList(
            NumberType.INT8,
            NumberType.UINT8,
            NumberType.INT16,
            NumberType.UINT24,
            NumberType.INT32,
            NumberType.UINT32);

    /**
     * Number of grid cells; -1 until a size is known, and after setMask it is the full grid size
     * rather than the number of stored cells.
     */
    private int size = -1;
    /**
     * frozen blocks every value change; resizable only blocks changes of size, and freeze clears
     * both.
     */
    private boolean frozen = false;
    private boolean resizable = true;
    /**
     * When set, only mask.size() cells are encoded, in packed order, and the mask scatters them
     * into the full grid on decode.
     */
    private IndexMap mask = null;
    /**
     * Pending background compression started by putValues; while it is non-null the fields
     * describing values are stale until waitForFuture merges the result.
     */
    private Future<Floats> future = null;
    // Static properties with lifetime equal to shallow object
    private byte[] compressedValues = null;
    /**
     * External byte source read from resourcePos; its getBytes may return null when the data is
     * gone, and getBytesNonBlocking returns ByteArrayUtils.EMPTY_ARRAY while the bytes are not
     * loaded.
     */
    private ByteArrayResource resource = null;
    private int resourcePos = -1;
    /**
     * Length of the compressed block, or -1 when no compressed form exists; -1 together with
     * floatValues == null marks the object as holding no values.
     */
    private int compressedLength = -1;
    // Local storage
    private float[] floatValues = null;
    /**
     * When true, every value change is compressed at once and the float array dropped; getValue
     * and setValue refuse to work in this mode.
     */
    private boolean instantCompressionEnabled = true;
    // Static properties with lifetime not equal to shallow object
    private float minValue = Float.NaN;
    private float maxValue = Float.NaN;
    private int missingsStatus = ONLY_MISSINGS;
    private NumberType numberType = NumberType.FLOAT;
    private List<NumberType> allowedIntNumberTypes = DEFAULT_ALLOWED_INT_NUMBER_TYPES;
    /**
     * Step between representable values in integer encodings; NaN forces FLOAT storage, and a unit
     * conversion with a negative multiplier can make it negative, which getValueResolution hides
     * with Math.abs.
     */
    private float valueResolution;
    /**
     * Shift applied when decoding integer encodings; NaN when values are stored as FLOAT.
     */
    private float valueOffset = Float.NaN;
    /**
     * Integer code written for missing cells in integer encodings.
     */
    private int missingValue = Integer.MIN_VALUE;

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    public Floats(int size) {
        // A NaN resolution means values put later are stored as raw floats rather than quantized
        // integers.
        this(size, Float.NaN);
    }

    public Floats(int size, float valueResolution) {
        // No values are stored yet, so isEmpty is true, reads fill NaN, and the default status is
        // ONLY_MISSINGS until something is put.
        this.size = size;
        this.valueResolution = valueResolution;
    }

    public void freeze() {
        frozen = true;
        resizable = false;
    }

    public boolean isFrozen() {
        return frozen;
    }

    public void freezeSize() {
        // Values may still change, but setMask, putValues and the size-changing put overloads
        // throw once the size is fixed.
        resizable = false;
    }

    public boolean isResizable() {
        return resizable;
    }

    public Floats(float[] values, float valueResolution) {
        if (values == null)
            throw new IllegalArgumentException("values == null");
        if (valueResolution <= 0f)
            throw new IllegalArgumentException("valueResolution <= 0f");
        this.valueResolution = valueResolution;
        // putValues may hand compression to the background pool, so minimum, maximum and encoding
        // are only final after waitForFuture.
        putValues(values);
    }

    public void compress(float valueResolution) {
        waitForFuture();
        // Nothing compressed yet: adopt the new resolution, pick the encoding from the current
        // range and replace the float array with compressed bytes.
        if (compressedLength == -1) {
            assert floatValues != null;
            this.valueResolution = valueResolution;
            updateAutomaticNumberType();
            compress();
        } else {
            // All-missing data has nothing to requantize.
            if (missingsStatus == ONLY_MISSINGS)
                return;
            // Recompresses only for a coarser resolution: with 0.01 stored, asking 0.1 decodes and
            // re-encodes at 0.1, while 0.001 or NaN keeps the bytes; a stored NaN resolution fails
            // the <= test, so any number replaces it.
            if (!(valueResolution <= this.valueResolution || Float.isNaN(valueResolution))) {
                // Decoding has to happen before the resolution changes, because decoding uses the
                // old offset and resolution.
                float[] values = getPrivateValues(FLOATS_BUFFER);
                this.valueResolution = valueResolution;
                applyPrivateValues(values);
            }
        }
    }

    /**
     * Uses the number type already chosen, drops any resource reference and the float array, and
     * leaves the object owning a fresh compressed block.
     */
    private void compress() {
        compressedValues = compress(floatValues);
        compressedLength = compressedValues.length;
        resource = null;
        resourcePos = -1;
        floatValues = null;
    }

    private byte[] compress(float[] values) {
        // The compressed result is copied out of the shared thread-local buffer because that
        // buffer is reused by the next compression on this thread.
        byte[] buffer = getBuffer(COMPRESSED_BUFFER, getMaxCompressedSize());
        int size = compress(values, buffer);
        return ByteArrayUtils.copyOfRange(buffer, 0, size);
    }

    // (used by task run statistics): total time spent compressing float grids in this process
    private static final java.util.concurrent.atomic.AtomicLong COMPRESS_NANOS = new java.util.concurrent.atomic.AtomicLong();

    /**
     * Sum over all threads and instances since the class was loaded.
     */
    public static long getCompressNanos() {
        return COMPRESS_NANOS.get();
    }

    /**
     * Encodes the values to bytes with the current number type, then compresses them into
     * compressed, which must be at least getMaxCompressedSize long; returns the compressed length.
     */
    private int compress(float[] floatValues, byte[] compressed) {
        long startNanos = System.nanoTime();
        int byteSize = getUncompressedByteSize();
        byte[] uncompressed = getBuffer(UNCOMPRESSED_BUFFER, byteSize);
        convertToBytes(floatValues, uncompressed);
        try {
            return CompressUtils.compress(uncompressed, 0, byteSize, compressed, 0, compressed.length, this.numberType.getSize());
        } finally {
            // Counted in finally, so time spent on a failing compression is included too.
            COMPRESS_NANOS.addAndGet(System.nanoTime() - startNanos);
        }
    }

    /**
     * Writes size values, or only the mask.size() packed cells when a mask is set, as big-endian
     * numbers of the current type using the current offset, resolution and missing code.
     */
    private void convertToBytes(float[] floatValues, byte[] uncompressed) {
        int byteSize = getUncompressedByteSize();
        if (mask == null) {
            assert uncompressed.length >= byteSize;
            BinaryUtils.copy(floatValues, 0, this.size, uncompressed, 0, byteSize, numberType, valueOffset, valueResolution, missingValue, ByteOrder.BIG_ENDIAN);
        } else {
            float[] maskBuffer = get(MASK_BUFFER, mask.size());
            // The inverse mask gathers the stored cells out of the full grid into packed order
            // before encoding.
            mask.getInverse().copy(floatValues, maskBuffer);
            BinaryUtils.copy(maskBuffer, 0, mask.size(), uncompressed, 0, byteSize, numberType, valueOffset, valueResolution, missingValue, ByteOrder.BIG_ENDIAN);
        }
    }

    /**
     * Returns false only when a non-blocking read found the resource unloaded; a deleted resource
     * also fills NaN but returns true, as nothing would change by waiting.
     */
    private boolean expand(float[] buffer, boolean nonBlocking) throws IOException {
        int byteSize = getUncompressedByteSize();
        byte[] uncompressed = getBuffer(UNCOMPRESSED_BUFFER, byteSize);
        ExpandResult expandResult = expand(uncompressed, nonBlocking);
        if (expandResult != ExpandResult.SUCCESSFUL) {
            Arrays.fill(buffer, Float.NaN);
            return expandResult != ExpandResult.BLOCKED;
        }
        convertToFloats(uncompressed, buffer);
        return true;
    }

    /**
     * Mirror of convertToBytes: decodes into buffer directly, or into the packed mask buffer first
     * and then scatters those cells into the grid.
     */
    private void convertToFloats(byte[] uncompressed, float[] buffer) {
        int byteSize = getUncompressedByteSize();
        if (mask == null) {
            BinaryUtils.copy(uncompressed, 0, byteSize, buffer, 0, size, numberType, valueOffset, valueResolution, missingValue, ByteOrder.BIG_ENDIAN);
        } else {
            float[] maskBuffer = get(MASK_BUFFER, mask.size());
            BinaryUtils.copy(uncompressed, 0, byteSize, maskBuffer, 0, mask.size(), numberType, valueOffset, valueResolution, missingValue, ByteOrder.BIG_ENDIAN);
            mask.copy(maskBuffer, buffer);
        }
    }

    /**
     * Outcome of decompressing: bytes decoded, resource reports its data gone, or a non-blocking
     * read found it not yet loaded.
     */
    private enum ExpandResult {
        SUCCESSFUL, DELETED, BLOCKED
    }

    /**
     * Chooses the byte source (owned array or resource), decompresses getUncompressedByteSize
     * bytes into buffer, and turns a corrupt block into an IOException.
     */
    private ExpandResult expand(byte[] buffer, boolean nonBlocking) throws IOException {
        try {
            byte[] bytes;
            if (resource == null)
                bytes = compressedValues;
            else if (nonBlocking) {
                bytes = resource.getBytesNonBlocking();
                // Identity comparison with the shared empty array is the resource's signal for not
                // loaded yet.
                if (bytes == ByteArrayUtils.EMPTY_ARRAY)
                    return ExpandResult.BLOCKED;
            } else
                bytes = resource.getBytes();
            // A null byte array means the resource data has been removed.
            if (bytes == null)
                return ExpandResult.DELETED;
            assert bytes.length > 0;
            // Owned bytes start at 0; resource bytes start at resourcePos inside a larger array.
            int pos = resource != null ? resourcePos : 0;
            CompressUtils.expand(bytes, pos, compressedLength, buffer, 0, getUncompressedByteSize());
            return ExpandResult.SUCCESSFUL;
        } catch (DataFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Nothing is decoded here; only the header of the compressed block is read to learn the cell
     * count, e.g. 4000 uncompressed bytes with a 2-byte number type give 2000 cells, and when the
     * resource already reports its bytes gone, size stays -1.
     */
    public Floats(ByteArrayResource resource, int resourcePos, int compressedLength, float minValue, float maxValue, int missingsStatus, NumberType numberType, float valueResolution, float valueOffset, int missingValue) throws IOException {
        if (resource == null)
            throw new IllegalArgumentException("resource == null");
        if (resourcePos < 0)
            throw new IllegalArgumentException("pos < 0");
        if (compressedLength < 0)
            throw new IllegalArgumentException("length < 0");
        if (numberType == null)
            throw new IllegalArgumentException("numberType == null");
        if (missingsStatus != NO_MISSINGS &&
                missingsStatus != SOME_MISSINGS &&
                missingsStatus != ONLY_MISSINGS &&
                missingsStatus != CONTAINS_MISSINGS_UNKNOWN)
            throw new IllegalArgumentException("unknown missingsStatus");
        try {
            byte[] bytes = resource.getBytes();
            if (bytes != null) {
                int uncompressedSize = CompressUtils.getUncompressedSize(bytes, resourcePos, compressedLength);
                this.size = uncompressedSize / numberType.getSize();
            }
        } catch (DataFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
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
     * Keeps compressedValues as given and reads its header for the size; a malformed header
     * becomes an IllegalArgumentException here, unlike the IOException of the resource
     * constructor.
     */
    public Floats(byte[] compressedValues,
                  float minValue,
                  float maxValue,
                  int missingsStatus,
                  NumberType numberType,
                  float valueResolution,
                  float valueOffset,
                  int missingValue) {
        if (compressedValues == null)
            throw new IllegalArgumentException("compressedValues == null");
        if (numberType == null)
            throw new IllegalArgumentException("numberType == null");
        if (missingsStatus != NO_MISSINGS &&
                missingsStatus != SOME_MISSINGS &&
                missingsStatus != ONLY_MISSINGS &&
                missingsStatus != CONTAINS_MISSINGS_UNKNOWN)
            throw new IllegalArgumentException("unknown missingsStatus");
        try {
            int uncompressedSize = CompressUtils.getUncompressedSize(compressedValues, 0, compressedValues.length);
            this.size = uncompressedSize / numberType.getSize();
        } catch (DataFormatException e) {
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
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Marshalling">
    public void marshall(DataOutput out) throws IOException {
        // Writes the full header including the missing-status byte that unmarshal reads.
        marshall(out, true);
    }

    /**
     * Writes minimum, maximum, an optional status byte, the number type id, for integer types the
     * missing code, resolution and offset, and finally the compressed length followed by the
     * compressed bytes.
     */
    public void marshall(DataOutput out, boolean marshallMissingStatus) throws IOException {
        waitForFuture();
        byte[] resourceBytes;
        // Loads resource bytes up front; when the resource reports its data gone, the values are
        // replaced by NaN before writing.
        if (resource != null) {
            resourceBytes = resource.getBytes();
            if (resourceBytes == null)
                put(Float.NaN); // Expand missing resource to NaN's
        } else
            resourceBytes = null;
        out.writeFloat(minValue);
        out.writeFloat(maxValue);
        if (marshallMissingStatus) {
            out.writeByte(missingsStatus);
        }
        NumberType numberType = this.numberType;
        out.writeByte(numberType.getIntId());
        // Float encodings need no quantization fields, and unmarshal mirrors this by reading them
        // only for integer types.
        if (numberType.isInteger()) {
            out.writeInt(missingValue);
            out.writeFloat(valueResolution);
            out.writeFloat(valueOffset);
        }
        // With instant compression on, an uncompressed object is compressed in place first so the
        // owned bytes can be written.
        if (compressedLength == -1 && instantCompressionEnabled)
            compress();
        if (compressedValues != null) {
            out.writeInt(compressedLength);
            out.write(compressedValues);
        } else if (resourceBytes != null) {
            out.writeInt(compressedLength);
            // Checks that resourcePos and compressedLength lie inside the resource array before
            // writing that slice.
            ByteArrayUtils.checkArg("resourceBytes", resourceBytes, resourcePos, compressedLength);
            out.write(resourceBytes, resourcePos, compressedLength);
        } else {
            // Instant compression is off, so a compressed copy is built in a scratch buffer just
            // for writing, and the float array stays as it is.
            assert floatValues != null;
            byte[] compressed = getBuffer(COMPRESSED_BUFFER, getMaxCompressedSize());
            int compressedLength = compress(floatValues, compressed);
            out.writeInt(compressedLength);
            out.write(compressed, 0, compressedLength);
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Mask">
    public IndexMap getMask() {
        // With a mask, size is the full grid size, one past the highest destination index.
        assert mask == null || mask.getMaxDstIndex() + 1 == size;
        return mask;
    }

    /**
     * Turns the currently stored cells into the packed cells of a larger grid; the count of stored
     * values must equal mask.size(), and afterwards size is the grid size.
     */
    public void setMask(IndexMap mask) {
        waitForFuture();
        if (mask == null)
            throw new IllegalArgumentException("mask == null");
        if (mask.size() != size)
            throw new IllegalArgumentException("mask.size() != size");
        if (mask.getMinDstIndex() != 0)
            throw new IllegalArgumentException("mask.getMinDstIndex()");
        // The mask must reach beyond the current cell count, so a mask that maps the cells onto a
        // grid of the same size is rejected.
        if (mask.getMaxDstIndex() < this.size)
            throw new IllegalArgumentException("mask.getMaxDstIndex() < size");
        if (!resizable)
            throw new IllegalStateException("!resizable");
        // Grid cells outside the mask read as missing, so a grid without missings gains some.
        if (missingsStatus == NO_MISSINGS)
            missingsStatus = SOME_MISSINGS;
        this.mask = mask;
        // E.g. 300 stored cells with a mask whose highest destination is 999 give a size of 1000,
        // while the encoded bytes still hold 300 values.
        this.size = mask.getMaxDstIndex() + 1;
        this.resizable = false;
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Properties">
    public float getMinValue() {
        waitForFuture();
        return minValue;
    }

    public float getMaxValue() {
        waitForFuture();
        return maxValue;
    }

    public boolean containsNaN() {
        waitForFuture();
        // An unknown status is resolved by rescanning, which also refreshes minimum and maximum.
        if (missingsStatus == CONTAINS_MISSINGS_UNKNOWN)
            calculateMinMaxMissingValues(getPrivateValues(FLOATS_BUFFER));
        return missingsStatus == SOME_MISSINGS || missingsStatus == ONLY_MISSINGS;
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Read">
    public void read(float[] buffer) throws IOException {
        read(buffer, false);
    }

    /**
     * Fills the first size entries of buffer; returns false only when nonBlocking is set and the
     * resource bytes are not loaded, in which case buffer is filled with NaN.
     */
    public boolean read(float[] buffer, boolean nonBlocking) throws IOException {
        waitForFuture();
        if (buffer.length < size)
            throw new IllegalArgumentException("buffer.length < size");
        // An object with neither floats nor compressed bytes reads as all missing.
        if (floatValues == null && compressedLength == -1) {
            Arrays.fill(buffer, 0, this.size, Float.NaN);
            return true;
        }
        // With instant compression off, the first read decodes into floatValues for good and drops
        // the compressed form.
        if (!instantCompressionEnabled) {
            if (floatValues == null)
                expand();
        }
        if (floatValues != null) {
            FloatArrayUtils.arraycopy(floatValues, 0, buffer, 0, this.size);
            return true;
        } else {
            return expand(buffer, nonBlocking);
        }
    }

    public void read(float[] buffer, IndexMap indexMap) throws IOException {
        read(buffer, indexMap, null, null, null);
    }

    /**
     * Reads through indexMap, whose sources are indices of this grid and whose destinations are
     * positions in buffer; the three counters are passed to the decoder only when there is no mask
     * and no float array.
     */
    public void read(float[] buffer, IndexMap indexMap, int[] valueCounter, double[] missingValueCounter, double[] totalWeightCounter) throws IOException {
        waitForFuture();
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (indexMap == null)
            throw new IllegalArgumentException("indexMap == null");
        if (indexMap.getMaxSrcIndex() >= this.size)
            throw new IllegalArgumentException("indexMap.getMaxSrcIndex() >= size");
        if (indexMap.getMaxDstIndex() >= buffer.length)
            throw new IllegalArgumentException("indexMap.getMaxDstIndex() >= buffer.length");
        // The float array path copies through the map and leaves the counters untouched.
        if (floatValues != null) {
            indexMap.copy(floatValues, buffer);
            return;
        }
        try {
            // Asking through the mask's own inverse means wanting the packed cells, which are
            // exactly the stored bytes, so they are decoded straight into buffer without
            // scattering.
            if (mask != null && indexMap == mask.getInverse()) {
                int byteSize = mask.size() * numberType.getSize();
                byte[] uncompressed = getBuffer(UNCOMPRESSED_BUFFER, byteSize);
                ExpandResult result = expand(uncompressed, false);
                // Blocking reads never return BLOCKED.
                assert result != ExpandResult.BLOCKED;
                if (result == ExpandResult.DELETED) {
                    Arrays.fill(buffer, 0, mask.size(), Float.NaN);
                    return;
                }
                BinaryUtils.copy(uncompressed, 0, byteSize, buffer, 0, mask.size(), numberType, valueOffset, valueResolution, missingValue, ByteOrder.BIG_ENDIAN);
                return;
            }
            // General path: decode straight from the compressed bytes through the map instead of
            // expanding the whole grid first.
            byte[] bytes = this.compressedValues == null ? resource.getBytes() : this.compressedValues;
            int pos = this.compressedValues == null ? resourcePos : 0;
            int marshalledSize = CompressUtils.getUncompressedSize(bytes, pos, this.compressedLength) / numberType.getSize();
            int expectedSize = mask == null ? this.size : mask.size();
            // The stored element count must match the packed count with a mask, or the grid size
            // without one.
            assert marshalledSize == expectedSize;
            if (mask != null) {
                // Counters are not filled when a mask is present.
                indexMap.remapSrcIndices(mask.getInverse()).expand(bytes, pos, compressedLength, buffer, numberType, valueResolution, valueOffset, missingValue);
            } else {
                indexMap.expand(bytes, pos, compressedLength, buffer, numberType, valueResolution, valueOffset, missingValue, valueCounter, missingValueCounter, totalWeightCounter);
            }
        } catch (DataFormatException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Get/Set">
    public void putValues(float[] values) {
        // Replaces all values and sets size to values.length; the array is read but not kept,
        // since compression or applyPrivateValues copies it.
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        if (!resizable && values.length != size)
            throw new IllegalStateException("!resizable && values.length != size");
        size = values.length;
        // Background compression needs more than 200 MiB free and more than a fifth of the heap
        // free; e.g. with a 4 GiB heap and 3.5 GiB used, 512 MiB is free but below about 819 MiB,
        // so compression runs here.
        long free = SystemUtils.HEAP_SIZE - SystemUtils.getUsedMemoryAfterLastGC();
        if (instantCompressionEnabled &&
                free > 200 * 0x100000 &&
                free > SystemUtils.HEAP_SIZE / 5) {
            // The second slot is tried only when the first is busy; if both are busy the
            // synchronous path below runs.
            boolean successful =
                    compressInBackground(values, BACKGROUND_COMPRESSION_BUFFER_1, BACKGROUND_COMPRESSION_SEMAPHORE_1) ||
                            compressInBackground(values, BACKGROUND_COMPRESSION_BUFFER_2, BACKGROUND_COMPRESSION_SEMAPHORE_2);
            if (successful) {
                return;
            }
        }
        // The range is scanned first because applyPrivateValues chooses the encoding from minValue
        // and maxValue.
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    /**
     * Maps every value v to v * multiplier + incrementer, keeping integer-compressed bytes as they
     * are where possible.
     */
    public void applyUnitConversion(float multiplier, float incrementer) {
        // The identity conversion skips even waiting for background work.
        if (multiplier == 1 && incrementer == 0)
            return;
        waitForFuture();
        // Both ends are converted and reordered, so a negative multiplier works: min 2 and max 5
        // with multiplier -1 give -5 and -2.
        float a = minValue * multiplier + incrementer;
        float b = maxValue * multiplier + incrementer;
        minValue = Math.min(a, b);
        maxValue = Math.max(a, b);
        this.valueResolution *= multiplier;
        // An empty object only needs the range and resolution updated.
        if (isEmpty())
            return;
        if (floatValues != null) {
            FloatArrayUtils.applyUnitConversion(floatValues, 0, size, multiplier, incrementer);
        } else {
            // Integer bytes stay unchanged; only the offset and the already scaled resolution,
            // which decoding applies, move.
            if (numberType.isInteger()) {
                valueOffset *= multiplier;
                valueOffset += incrementer;
            } else {
                // Float encodings have no offset to adjust, so the values are decoded, converted
                // and stored again, which also recomputes the range.
                float[] privateValues = getPrivateValues(A_FLOATS_BUFFER);
                FloatArrayUtils.applyUnitConversion(privateValues, 0, size, multiplier, incrementer);
                putValues(privateValues);
            }
        }
    }

    /**
     * Returns false without doing anything when the slot's semaphore is taken; otherwise copies
     * the values, starts the task and stores its future in this object.
     */
    private boolean compressInBackground(float[] values,
                                         ThreadLocalCache<float[]> backgroundCompressionBufferCache,
                                         Semaphore semaphore) {
        boolean successful = semaphore.tryAcquire();
        if (!successful) {
            return false;
        }
        // Copying lets the caller reuse its array as soon as putValues returns.
        float[] backgroundCompressionBuffer = get(backgroundCompressionBufferCache, values.length);
        // Locking the buffer orders this copy before the worker's read of it on the other thread.
        synchronized (backgroundCompressionBuffer) {
            FloatArrayUtils.arraycopy(values, 0, backgroundCompressionBuffer, 0, values.length);
        }
        // Fields are snapshotted so the task works from values fixed at submission time.
        IndexMap mask = this.mask;
        int size = this.size;
        float valueResolution = this.valueResolution;
        future = THREAD_POOL_EXECUTOR.submit(() -> {
            try {
                // The task compresses into a separate instance, which waitForFuture later merges
                // into this one.
                Floats res = new Floats(size, valueResolution);
                res.mask = mask;
                synchronized (backgroundCompressionBuffer) {
                    res.calculateMinMaxMissingValues(backgroundCompressionBuffer);
                    res.applyPrivateValues(backgroundCompressionBuffer);
                    return res;
                }
            } finally {
                // Released in finally so a failing task does not keep the slot blocked.
                semaphore.release();
            }
        });
        return true;
    }

    /**
     * Stores values with a range and status supplied by the caller, without scanning them; the
     * range must be finite or both NaN, with min not above max, and the status within 0 to 3.
     */
    public void putValues(float[] values, float minValue, float maxValue, int missingsStatus) {
        waitForFuture();
        if (minValue == Float.NEGATIVE_INFINITY)
            throw new IllegalArgumentException("minValue == Float.NEGATIVE_INFINITY");
        if (minValue == Float.POSITIVE_INFINITY)
            throw new IllegalArgumentException("minValue == Float.POSITIVE_INFINITY");
        if (maxValue == Float.NEGATIVE_INFINITY)
            throw new IllegalArgumentException("maxValue == Float.NEGATIVE_INFINITY");
        if (maxValue == Float.POSITIVE_INFINITY)
            throw new IllegalArgumentException("maxValue == Float.POSITIVE_INFINITY");
        if ((Float.isNaN(minValue) ^ Float.isNaN(maxValue)))
            throw new IllegalArgumentException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
        if (minValue > maxValue)
            throw new IllegalArgumentException("minValue > maxValue");
        if (missingsStatus < 0 || missingsStatus > ONLY_MISSINGS)
            throw new IllegalArgumentException("missingsStatus < 0 || missingsStatus > 3 " + missingsStatus);
        if (frozen)
            throw new IllegalStateException("frozen");
        if (!resizable && values.length != size)
            throw new IllegalArgumentException("!resizable && values.length != size");
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = missingsStatus;
        this.size = values.length;
        applyPrivateValues(values);
    }

    /**
     * Only usable with instant compression off; the first call decodes the whole grid into
     * floatValues.
     */
    public float getValue(int cellIndex) {
        waitForFuture();
        if (instantCompressionEnabled) {
            throw new IllegalStateException("instantCompressionEnabled");
        }
        // An empty object reads as missing at every index.
        if (floatValues == null && compressedLength == -1) {
            return Float.NaN;
        }
        if (floatValues == null) {
            expand();
        }
        return floatValues[cellIndex];
    }

    /**
     * Only usable with instant compression off; changes one cell and keeps minimum, maximum and
     * status consistent either by widening or by a full rescan.
     */
    public void setValue(int cellIndex, float value) {
        waitForFuture();
        if (instantCompressionEnabled) {
            throw new IllegalStateException("instantCompressionEnabled");
        }
        if (frozen)
            throw new IllegalStateException("frozen");
        // First write to an empty object starts from an all-NaN grid.
        if (floatValues == null && compressedLength == -1) {
            floatValues = new float[size];
            Arrays.fill(floatValues, Float.NaN);
        } else if (floatValues == null) {
            expand();
        }
        float oldValue = floatValues[cellIndex];
        floatValues[cellIndex] = value;
        // Replacing the current min or max, or a non-missing value with a NaN or a value outside
        // [min, max], triggers a full recount. Otherwise the range is only widened and the
        // missings status becomes unknown, so containsNaN recounts later.
        if (!Float.isNaN(oldValue) && (oldValue == minValue || oldValue == maxValue || !(minValue <= value) || !(value <= maxValue))) {
            // E.g. with min 1 and max 5, replacing 3 by 4 only marks the status unknown, while
            // replacing 5 by 4 rescans because 5 may have been the only maximum.
            calculateMinMaxMissingValues(floatValues);
        } else {
            if (Float.isNaN(maxValue) || value > maxValue) {
                maxValue = value;
            }
            if (Float.isNaN(minValue) || value < minValue) {
                minValue = value;
            }
            // The new value, or the one it replaced, may have been the last or the first missing
            // cell, so the status is left for containsNaN to recount.
            missingsStatus = CONTAINS_MISSINGS_UNKNOWN;
        }
    }

    /**
     * Returns the live float array when one exists, so writing into the result changes this
     * object; otherwise decodes into the given thread-local buffer, with NaN when reading fails.
     */
    private float[] getPrivateValues(ThreadLocalCache<float[]> cache) {
        if (floatValues == null && !instantCompressionEnabled)
            expand();
        if (floatValues != null)
            return floatValues;
        else {
            float[] buffer = get(cache);
            assert buffer.length >= size;
            try {
                // A blocking read, so the buffer never holds the NaN fill of a blocked read.
                read(buffer);
            } catch (IOException e) {
                Arrays.fill(buffer, Float.NaN);
            }
            return buffer;
        }
    }

    /**
     * Like the overload above, but through indexMap, so the result has indexMap.getMaxDstIndex() +
     * 1 valid entries and is always a scratch buffer, never the live array.
     */
    private float[] getPrivateValues(ThreadLocalCache<float[]> cache, IndexMap indexMap) {
        if (indexMap == null)
            return getPrivateValues(cache);
        if (floatValues == null && !instantCompressionEnabled)
            expand();
        float[] buffer = get(cache, getSize(indexMap));
        try {
            read(buffer, indexMap);
        } catch (IOException e) {
            Arrays.fill(buffer, 0, getSize(indexMap), Float.NaN);
        }
        return buffer;
    }

    /**
     * Gives a buffer that is about to be overwritten completely; with instant compression off the
     * stored data is discarded and a fresh zeroed array of size cells becomes floatValues, so old
     * values must be read before calling this.
     */
    private float[] getPrivateWriteBuffer(ThreadLocalCache<float[]> cache) {
        if (floatValues == null && !instantCompressionEnabled) {
            resource = null;
            resourcePos = -1;
            compressedValues = null;
            compressedLength = -1;
            floatValues = new float[size];
        }
        if (floatValues != null) {
            return floatValues;
        }
        // With instant compression on, the scratch buffer is filled by the caller and then
        // compressed by applyPrivateValues.
        float[] buffer = get(cache);
        assert buffer.length >= size;
        return buffer;
    }

    /**
     * Switches to uncompressed mode: decodes the whole grid into a new array, falling back to NaN
     * on a read failure, and forgets every compressed source.
     */
    private void expand() {
        assert floatValues == null;
        assert compressedLength != -1;
        float[] floatValues = new float[size];
        try {
            expand(floatValues, false);
        } catch (IOException e) {
            Arrays.fill(floatValues, Float.NaN);
        }
        this.floatValues = floatValues;
        compressedValues = null;
        compressedLength = -1;
        resource = null;
        resourcePos = -1;
    }
    // </editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Validation">
    private void updateAutomaticNumberType() {
        // Any earlier compressed bytes are dropped here because they were encoded with the type
        // about to be replaced.
        this.compressedValues = null;
        this.resource = null;
        this.resourcePos = -1;
        // No resolution or no non-missing values means no integer range to fit, so raw floats are
        // used.
        if (Float.isNaN(valueResolution) || Float.isNaN(minValue)) {
            numberType = NumberType.FLOAT;
            valueOffset = Float.NaN;
            missingValue = Integer.MIN_VALUE;
        } else {
            // E.g. min -1.5 and max 10.2 at resolution 0.1 give an integer range of about -15 to
            // 102, from which getBestSuitableIntType picks a type out of the allowed list, or
            // none.
            long minIntValue = (long) Math.floor(this.minValue / valueResolution);
            long maxIntValue = (long) Math.ceil(this.maxValue / valueResolution);
            numberType = NumberType.getBestSuitableIntType(allowedIntNumberTypes, minIntValue, maxIntValue);
            if (numberType == null) {
                numberType = NumberType.FLOAT;
                valueOffset = Float.NaN;
                missingValue = Integer.MIN_VALUE;
            } else {
                // The offset shifts the integer range into what the chosen type can hold,
                // expressed in value units.
                valueOffset = numberType.requiredOffset(minIntValue, maxIntValue) * valueResolution;
                missingValue = (int) numberType.getDefaultMissingValue();
            }
        }
    }

    /**
     * Stores values in the current mode, choosing the encoding from minValue and maxValue, so the
     * range must be set before this is called.
     */
    private void applyPrivateValues(float[] values) {
        assert values != null;
        updateAutomaticNumberType();
        if (instantCompressionEnabled) {
            this.compressedValues = compress(values);
            this.compressedLength = compressedValues.length;
            this.resource = null;
            this.resourcePos = -1;
            this.floatValues = null;
        } else {
            this.compressedValues = null;
            this.compressedLength = -1;
            this.resource = null;
            this.resourcePos = -1;
            // Values that are already the live array need no copy.
            if (floatValues == values) {
                return;
            }
            // The array is reallocated whenever its length differs from size, e.g. after a resize
            // through one of the put overloads.
            if (floatValues == null || floatValues.length != size) {
                floatValues = new float[size];
            }
            FloatArrayUtils.arraycopy(values, 0, floatValues, 0, size);
        }
    }

    /**
     * Scans the first size values for minimum, maximum and missings, and rewrites infinities as
     * NaN in place, so the caller's array is changed: [1, +Inf, 3] becomes [1, NaN, 3] with min 1,
     * max 3 and SOME_MISSINGS.
     */
    private void calculateMinMaxMissingValues(float[] values) {
        float minValue = Float.POSITIVE_INFINITY;
        float maxValue = Float.NEGATIVE_INFINITY;
        boolean containsNaN = false;
        int n = size;
        for (int i = 0; i < n; i++) {
            float v = values[i];
            if (Float.isInfinite(v)) {
                v = Float.NaN;
                values[i] = v;
            }
            // v != v is true only for NaN; NaN also fails both comparisons below, so it never
            // becomes the minimum or maximum.
            if (v != v) {
                containsNaN = true;
            }
            if (v < minValue)
                minValue = v;
            if (v > maxValue)
                maxValue = v;
        }
        // Untouched start values mean no non-missing value was seen, including when size is 0.
        if (minValue == Float.POSITIVE_INFINITY)
            minValue = Float.NaN;
        if (maxValue == Float.NEGATIVE_INFINITY)
            maxValue = Float.NaN;
        this.minValue = minValue;
        this.maxValue = maxValue;
        // A NaN minimum means all cells are missing, which ranks above the mere presence of a NaN.
        if (Float.isNaN(minValue))
            missingsStatus = Floats.ONLY_MISSINGS;
        else if (containsNaN)
            missingsStatus = Floats.SOME_MISSINGS;
        else
            missingsStatus = Floats.NO_MISSINGS;
    }
    //</editor-fold>

    // <editor-fold defaultstate="collapsed" desc="CloneableObject">
    public boolean isInstantCompressionEnabled() {
        return instantCompressionEnabled;
    }

    /**
     * Switching on compresses an existing float array at once; switching off decodes nothing until
     * the next read or write needs the floats.
     */
    public void setInstantCompressionEnabled(boolean instantCompressionEnabled) {
        waitForFuture();
        this.instantCompressionEnabled = instantCompressionEnabled;
        if (instantCompressionEnabled && (compressedLength == -1) && (floatValues != null))
            compress();
    }

    @Override
    public String toString() {
        waitForFuture();
        // Shows range, encoding and resolution, not the values.
        return minValue + " .. " + maxValue + ':' + numberType + ':' + valueResolution;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        // Only the exact class compares equal.
        if (o.getClass() != Floats.class)
            return false;
        return equals((Floats) o);
    }

    public boolean equals(Floats o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (size != o.size)
            return false;
        waitForFuture();
        o.waitForFuture();
        // Both compressed: equal encodings are compared byte for byte, after checking type and,
        // for integer types, resolution and offset.
        if (floatValues == null && o.floatValues == null) {
            if (numberType != o.numberType)
                return false;
            if (numberType.isInteger()) {
                if (!MathUtils.equals(valueResolution, o.valueResolution, Float.NaN))
                    return false;
                if (!MathUtils.equals(valueOffset, o.valueOffset, Float.NaN))
                    return false;
            }
            byte[] aBytes;
            int aPos;
            if (resource == null) {
                aBytes = compressedValues;
                aPos = 0;
            } else {
                try {
                    aBytes = resource.getBytes();
                } catch (IOException e) {
                    aBytes = null;
                }
                aPos = resourcePos;
            }
            int bPos;
            byte[] bBytes;
            if (o.resource == null) {
                bPos = 0;
                bBytes = o.compressedValues;
            } else {
                try {
                    bBytes = o.resource.getBytes();
                } catch (IOException e) {
                    bBytes = null;
                }
                bPos = o.resourcePos;
            }
            // An unreadable resource counts as null bytes for the comparison.
            return ByteArrayUtils.equals(aBytes, aPos, compressedLength, bBytes, bPos, o.compressedLength);
        } else if (floatValues != null && o.floatValues != null) {
            // Both uncompressed: values are compared with this object's resolution as the
            // tolerance.
            return FloatArrayUtils.equals(floatValues, 0, size, o.floatValues, 0, o.size, valueResolution);
        } else {
            // Mixed forms are compared on decoded values, each in its own scratch buffer.
            float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
            float[] otherValues = o.getPrivateValues(Floats.A_FLOATS_BUFFER);
            return FloatArrayUtils.equals(values, 0, size, otherValues, 0, o.size, valueResolution);
        }
    }

    @Override
    public int hashCode() {
        // Only the size, which equals compares before anything else, so equal objects share a
        // hash.
        return size;
    }

    /**
     * Compares element by element with the value resolution as tolerance; a length different from
     * size is unequal.
     */
    public boolean valuesEquals(float[] values) {
        waitForFuture();
        if (values.length != size)
            return false;
        float[] privateValues = getPrivateValues(Floats.FLOATS_BUFFER);
        for (int i = 0; i < values.length; i++)
            if (!MathUtils.equals(values[i], privateValues[i], valueResolution))
                return false;
        return true;
    }

    @Override
    public Floats clone() {
        // Compressed bytes, resource and mask are shared with the copy, while a float array is
        // cloned; frozen is not carried over, so the copy starts unfrozen.
        waitForFuture();
        Floats res = new Floats(size);
        res.compressedValues = compressedValues;
        res.compressedLength = compressedLength;
        res.resizable = resizable;
        res.mask = mask;
        res.resource = resource;
        res.resourcePos = resourcePos;
        res.floatValues = floatValues == null ? null : floatValues.clone();
        res.instantCompressionEnabled = instantCompressionEnabled;
        res.minValue = minValue;
        res.maxValue = maxValue;
        res.missingsStatus = missingsStatus;
        res.numberType = numberType;
        res.allowedIntNumberTypes = allowedIntNumberTypes;
        res.valueResolution = valueResolution;
        res.valueOffset = valueOffset;
        res.missingValue = missingValue;
        return res;
    }

    /**
     * Counts only the compressed payload, not the header that marshall writes; an uncompressed
     * object is compressed into a scratch buffer just to measure it, and an empty one reports 0.
     */
    public long getMarshalledSize() {
        waitForFuture();
        if (compressedLength != -1)
            return compressedLength;
        if (floatValues != null)
            return compress(floatValues, getBuffer(COMPRESSED_BUFFER, getMaxCompressedSize()));
        return 0;
    }

    /**
     * Sets every cell to a; infinities are not rewritten here.
     */
    public void put(float a) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        // Already a constant grid of that value, so nothing changes.
        if ((a == minValue) && (a == maxValue) && (missingsStatus == NO_MISSINGS))
            return;
        if (Float.isNaN(a) && (missingsStatus == ONLY_MISSINGS))
            return;
        // The live array is filled directly when present; otherwise a scratch buffer is filled and
        // compressed.
        float[] values = (floatValues == null) ? get(FLOATS_BUFFER) : floatValues;
        Arrays.fill(values, a);
        minValue = a;
        maxValue = a;
        missingsStatus = Float.isNaN(a) ? ONLY_MISSINGS : NO_MISSINGS;
        applyPrivateValues(values);
    }

    /**
     * Replaces these values with a's values, read through aIndexMap when given, and takes on the
     * size that results.
     */
    public void put(Floats a, IndexMap aIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        // Copying itself without a map changes nothing.
        if ((this == a) && (aIndexMap == null))
            return;
        int newSize = a.getSize(aIndexMap);
        if (!resizable && newSize != size)
            throw new IllegalStateException("!resizable && newSize != size");
        // With no map and a float array in a, values is a's own array, so the infinity-to-NaN
        // rewrite below also lands in a.
        float[] values = a.getPrivateValues(Floats.FLOATS_BUFFER, aIndexMap);
        size = newSize;
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    public void put(OneArgFloatMathFunction mathFunction, Floats a, IndexMap aIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        int newSize = a.getSize(aIndexMap);
        if (!resizable && newSize != size)
            throw new IllegalStateException("!resizable && newSize != size");
        // Size is set first so the write buffer is allocated at the new size.
        size = newSize;
        float[] aValues = a.getPrivateValues(Floats.A_FLOATS_BUFFER, aIndexMap);
        float[] values = getPrivateWriteBuffer(Floats.FLOATS_BUFFER);
        mathFunction.run(values, 0, size, aValues, 0, size);
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    /**
     * Stores the weighted sum of two grids of the same size, computed in double and rounded to
     * float per cell.
     */
    public void put(double aWeight, Floats a, IndexMap aIndexMap, double bWeight, Floats b, IndexMap bIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        if (a.getSize(aIndexMap) != size)
            throw new IllegalArgumentException("a.getSize(aIndexMap) != size");
        if (b.getSize(bIndexMap) != size)
            throw new IllegalArgumentException("b.getSize(bIndexMap) != size");
        float[] aValues = a.getPrivateValues(Floats.A_FLOATS_BUFFER, aIndexMap);
        float[] bValues = b.getPrivateValues(Floats.B_FLOATS_BUFFER, bIndexMap);
        float[] values = getPrivateWriteBuffer(Floats.FLOATS_BUFFER);// Can be inplace
        int n = size;
        // E.g. aWeight 0.25 with a = 4 and bWeight 0.75 with b = 8 gives 1 + 6 = 7.
        for (int i = 0; i < n; i++)
            values[i] = (float) ((aWeight * aValues[i]) + (bWeight * bValues[i]));
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    /**
     * Applies a two-argument function to a's cells and the constant b.
     */
    public void put(TwoArgFloatMathFunction mathFunction, Floats a, IndexMap aIndexMap, float b) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        // Fast path: when a is integer-compressed in the same layout and b only shifts or scales,
        // a's bytes are shared unchanged and only the range, offset and resolution are
        // transformed.
        if (a.mask == this.mask && aIndexMap == null && a.compressedLength != -1 && a.numberType.isInteger() &&
                !Float.isNaN(b) && (mathFunction.bIsIncrementer() || mathFunction.bIsMultiplier())) {
            assert !Float.isNaN(this.minValue);
            assert !Float.isNaN(this.maxValue);
            float value1 = mathFunction.run(a.minValue, b);
            float value2 = mathFunction.run(a.maxValue, b);
            this.minValue = Math.min(value1, value2);
            this.maxValue = Math.max(value1, value2);
            // E.g. offset 10 and resolution 0.5 with incrementer 2 give offset 12 at resolution
            // 0.5; with multiplier 2 they give offset 20 at resolution 1.
            this.valueOffset = mathFunction.run(a.valueOffset, b);
            this.valueResolution = mathFunction.bIsMultiplier() ? mathFunction.run(a.valueResolution, b) : a.valueResolution;
            this.numberType = a.numberType;
            this.compressedValues = a.compressedValues;
            this.compressedLength = a.compressedLength;
            this.resource = a.resource;
            this.resourcePos = a.resourcePos;
            this.missingValue = a.missingValue;
            this.missingsStatus = a.missingsStatus;
            this.size = a.size;
            return;
        }
        // The general path requires a to match the current size; unlike other put overloads, this
        // one does not resize.
        if (size != a.getSize(aIndexMap))
            throw new IllegalArgumentException("size != a.getSize(aIndexMap)");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);// this is in place
        float[] aValues = a.getPrivateValues(Floats.A_FLOATS_BUFFER, aIndexMap);
        mathFunction.run(values, 0, size, aValues, 0, size, b);
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    /**
     * Mirror of the overload above with the constant as the first argument; the general path may
     * resize to b's size.
     */
    public void put(TwoArgFloatMathFunction mathFunction, float a, Floats b, IndexMap bIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        if (b.mask == this.mask && bIndexMap == null && b.compressedLength != -1 && b.numberType.isInteger() &&
                !Float.isNaN(a) && (mathFunction.aIsIncrementer() || mathFunction.aIsMultiplier())) {
            assert !Float.isNaN(this.minValue);
            assert !Float.isNaN(this.maxValue);
            float value1 = mathFunction.run(b.minValue, a);
            float value2 = mathFunction.run(b.maxValue, a);
            this.minValue = Math.min(value1, value2);
            this.maxValue = Math.max(value1, value2);
            this.valueOffset = mathFunction.run(a, b.valueOffset);
            this.valueResolution = mathFunction.bIsMultiplier() ? mathFunction.run(a, b.valueResolution) : b.valueResolution;
            this.numberType = b.numberType;
            this.compressedValues = b.compressedValues;
            this.compressedLength = b.compressedLength;
            this.resource = b.resource;
            this.resourcePos = b.resourcePos;
            this.missingValue = b.missingValue;
            this.missingsStatus = b.missingsStatus;
            this.size = b.size;
            return;
        }
        // Unlike the overload with the constant on the right, the size may change here when
        // resizable.
        int newSize = b.getSize(bIndexMap);
        if (!resizable && newSize != size)
            throw new IllegalStateException("!resizable && newSize != size");
        size = newSize;
        float[] values = getPrivateWriteBuffer(Floats.FLOATS_BUFFER);
        float[] bValues = b.getPrivateValues(Floats.B_FLOATS_BUFFER, bIndexMap);
        mathFunction.run(values, 0, size, a, bValues, 0, size);
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    public void put(TwoArgFloatMathFunction mathFunction, Floats a, IndexMap aIndexMap, Floats b, IndexMap bIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        // Both operands must yield the same cell count, which becomes this object's size.
        int newSize = a.getSize(aIndexMap);
        if (newSize != b.getSize(bIndexMap))
            throw new IllegalArgumentException("a.getSize(aIndexMap) != b.getSize(bIndexMap)");
        if (!resizable && newSize != size)
            throw new IllegalStateException("!resizable && newSize != size");
        size = newSize;
        float[] aValues = a.getPrivateValues(Floats.A_FLOATS_BUFFER, aIndexMap);
        float[] bValues = b.getPrivateValues(Floats.B_FLOATS_BUFFER, bIndexMap);
        float[] values = getPrivateWriteBuffer(Floats.FLOATS_BUFFER);
        mathFunction.run(values, 0, size, aValues, 0, size, bValues, 0, size);
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    /**
     * Copies every value widened to double; buffer must have exactly size entries.
     */
    public void read(double[] buffer) {
        waitForFuture();
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (buffer.length != size)
            throw new IllegalArgumentException("buffer.length != geometry.size()");
        if (frozen)
            throw new IllegalStateException("frozen");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = values[i];
        }
    }

    public void readAndIncrementBuffer(double[] buffer) {
        waitForFuture();
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (buffer.length != size)
            throw new IllegalArgumentException("buffer.length != geometry.size()");
        if (frozen)
            throw new IllegalStateException("frozen");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] += values[i];
        }
    }

    public void readAndDecrementBuffer(double[] buffer) {
        waitForFuture();
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (buffer.length != size)
            throw new IllegalArgumentException("buffer.length != geometry.size()");
        if (frozen)
            throw new IllegalStateException("frozen");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] -= values[i];
        }
    }

    /**
     * Adds only non-missing values and counts them per cell, so sum divided by count gives a mean
     * that ignores missings.
     */
    public void readAndIncrementBuffers(double[] buffer, int[] nonMissingValueCountBuffer) {
        waitForFuture();
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (buffer.length != size)
            throw new IllegalArgumentException("buffer.length != geometry.size()");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        for (int i = 0; i < buffer.length; i++) {
            float value = values[i];
            // value == value skips NaN.
            if (value == value) {
                buffer[i] += value;
                nonMissingValueCountBuffer[i]++;
            }
        }
    }

    /**
     * Undoes readAndIncrementBuffers for the same values, subtracting and uncounting only
     * non-missing cells.
     */
    public void readAndDecrementBuffers(double[] buffer, int[] nonMissingValueCountBuffer) {
        waitForFuture();
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (buffer.length != size)
            throw new IllegalArgumentException("buffer.length != geometry.size()");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        for (int i = 0; i < buffer.length; i++) {
            float value = values[i];
            if (value == value) {
                buffer[i] -= value;
                nonMissingValueCountBuffer[i]--;
            }
        }
    }

    /**
     * Adds the function result for a to the current values; NaN on either side gives NaN in that
     * cell.
     */
    public void increment(OneArgFloatMathFunction mathFunction, Floats a, IndexMap aIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        float[] aValues = a.getPrivateValues(Floats.A_FLOATS_BUFFER, aIndexMap);
        // The function result goes to a separate buffer because values may be the live array being
        // accumulated into.
        float[] cFloats = get(Floats.C_FLOATS_BUFFER);
        mathFunction.run(cFloats, 0, size, aValues, 0, size);
        int n = size;
        for (int i = 0; i < n; i++)
            values[i] += cFloats[i];
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    public void increment(TwoArgFloatMathFunction mathFunction, Floats a, IndexMap aIndexMap, float b) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        float[] aValues = a.getPrivateValues(Floats.A_FLOATS_BUFFER, aIndexMap);
        float[] cFloats = get(Floats.C_FLOATS_BUFFER);
        mathFunction.run(cFloats, 0, size, aValues, 0, size, b);
        for (int i = 0; i < size; i++)
            values[i] += cFloats[i];
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    public void increment(TwoArgFloatMathFunction mathFunction, float a, Floats b, IndexMap bIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        float[] bValues = b.getPrivateValues(Floats.B_FLOATS_BUFFER, bIndexMap);
        float[] cFloats = get(Floats.C_FLOATS_BUFFER);
        mathFunction.run(cFloats, 0, size, a, bValues, 0, size);
        for (int i = 0; i < size; i++)
            values[i] += cFloats[i];
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }

    public void increment(TwoArgFloatMathFunction mathFunction, Floats a, IndexMap aIndexMap, Floats b, IndexMap bIndexMap) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        float[] aValues = a.getPrivateValues(Floats.A_FLOATS_BUFFER, aIndexMap);
        float[] bValues = b.getPrivateValues(Floats.B_FLOATS_BUFFER, bIndexMap);
        float[] cFloats = get(Floats.C_FLOATS_BUFFER);
        mathFunction.run(cFloats, 0, size, aValues, 0, size, bValues, 0, size);
        int n = size;
        for (int i = 0; i < n; i++)
            values[i] += cFloats[i];
        calculateMinMaxMissingValues(values);
        applyPrivateValues(values);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Statistics">
    public float getStatisticValue(StatisticFunction statisticFunction) {
        // Minimum and maximum come from the stored range without decoding; any other statistic
        // decodes the whole grid.
        waitForFuture();
        if (statisticFunction == StatisticFunctions.MIN) {
            return minValue;
        }
        if (statisticFunction == StatisticFunctions.MAX) {
            return maxValue;
        }
        float[] values = getPrivateValues(Floats.FLOATS_BUFFER);
        ArraySegmentIterator segmentIterator = ArraySegmentIteratorUtils.createSingleSegmentIterator(0, size);
        return statisticFunction.calc(values, segmentIterator);
    }

    public float getValueOffset() {
        waitForFuture();
        return valueOffset;
    }

    public int getMissingValue() {
        waitForFuture();
        return missingValue;
    }

    public float getValueResolution() {
        waitForFuture();
        // The absolute value, since a negative multiplier in applyUnitConversion can make the
        // stored resolution negative.
        return Math.abs(valueResolution);
    }

    public float getCompressionRatio() {
        waitForFuture();
        // Compressed payload over 4 bytes per cell; e.g. 1000 cells in 1200 bytes give 0.3.
        return (float) getMarshalledSize() / (size * 4);
    }

    public NumberType getNumberType() {
        waitForFuture();
        return numberType;
    }
    // </editor-fold>

    public boolean isCompletelyMissing() {
        waitForFuture();
        // A NaN minimum is how calculateMinMaxMissingValues records that no value was present.
        return Float.isNaN(minValue);
    }

    public boolean isEmpty() {
        // A pending background compression counts as content, so this does not need to wait for
        // it.
        return floatValues == null && compressedLength == -1 && future == null;
    }

    /**
     * Builds a new object of indexMap.getMaxDstIndex() + 1 cells holding this grid's values moved
     * through the map.
     */
    public Floats create(IndexMap indexMap) {
        waitForFuture();
        if (indexMap == null)
            throw new IllegalArgumentException("indexMap == null");
        if (indexMap.getMaxSrcIndex() >= size)
            throw new IllegalArgumentException("indexMap.getMaxSrcIndex() >= size " + indexMap.getMaxSrcIndex() + " >= " + size);
        Floats res = new Floats(indexMap.getMaxDstIndex() + 1);
        res.put(this, indexMap);
        return res;
    }

    public void fill(float value) {
        waitForFuture();
        if (frozen)
            throw new IllegalStateException("frozen");
        // The write buffer drops the old data, which is not needed as every cell is overwritten.
        float[] buffer = getPrivateWriteBuffer(Floats.FLOATS_BUFFER);
        Arrays.fill(buffer, value);
        this.minValue = value;
        this.maxValue = value;
        // value == value is false only for NaN.
        this.missingsStatus = value == value ? NO_MISSINGS : ONLY_MISSINGS;
        applyPrivateValues(buffer);
    }

    /**
     * Reads what marshall(out) writes; without a resource the compressed bytes are read from in,
     * with one only the length is read and the bytes stay in the resource at the position given by
     * filePointer.move.
     */
    public static Floats unmarshal(DataInput in, FilePointer filePointer, ByteArrayResource resource) throws IOException {
        float minValue = in.readFloat();
        float maxValue = in.readFloat();
        int missingsStatus = in.readByte();
        // Minimum and maximum must both be numbers or both be NaN.
        if (Float.isNaN(minValue) ^ Float.isNaN(maxValue))
            throw new IOException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
        int numberTypeIntId = in.readByte();
        NumberType numberType = NumberType.getByIntId(numberTypeIntId);
        if (numberType == null)
            throw new IOException("Unknown number type " + numberTypeIntId);
        int missingValue;
        float valueResolution, valueOffset;
        if (numberType.isInteger()) {
            missingValue = in.readInt();
            valueResolution = in.readFloat();
            valueOffset = in.readFloat();
        } else {
            // Float encodings carry no quantization fields, so the defaults used by
            // updateAutomaticNumberType for FLOAT are filled in.
            missingValue = Integer.MIN_VALUE;
            valueResolution = Float.NaN;
            valueOffset = Float.NaN;
        }
        if (resource == null) {
            byte[] compressedBytes = unmarshalCompressedBytes(in);
            return new Floats(compressedBytes,
                    minValue, maxValue, missingsStatus,
                    numberType, valueResolution, valueOffset,
                    missingValue);
        } else {
            int compressedLength = in.readInt();
            if (compressedLength < 0)
                throw new IOException("Negative compressed length " + compressedLength);
            int pos = (int) filePointer.move(compressedLength);
            return new Floats(resource, pos, compressedLength, minValue, maxValue, missingsStatus,
                    numberType, valueResolution, valueOffset,
                    missingValue);
        }
    }

    /**
     * Reads a length-prefixed block; a negative length is rejected.
     */
    private static byte[] unmarshalCompressedBytes(DataInput in) throws IOException {
        int bufferSize = in.readInt();
        if (bufferSize < 0)
            throw new IOException("Negative compressed length " + bufferSize);
        // Grow the buffer while reading so the allocation follows the bytes actually present
        byte[] res = new byte[Math.min(bufferSize, 0x100000)];
        int pos = 0;
        while (pos < bufferSize) {
            // Doubles up to the declared length: for 3 MiB, reads 1 MiB, grows to 2 MiB, reads 1
            // MiB, grows to 3 MiB and reads the last 1 MiB.
            if (pos == res.length)
                res = Arrays.copyOf(res, (int) Math.min((long) res.length * 2, bufferSize));
            int n = res.length - pos;
            // readFully fails on a stream shorter than the declared length instead of returning a
            // partial buffer.
            in.readFully(res, pos, n);
            pos += n;
        }
        return res;
    }

    @Override
    public long getMemorySize() {
        // Resource bytes are not counted, only memory this instance holds itself.
        long res = SHALLOW_MEMORY_SIZE;
        res += MemorySizeUtils.sizeOf(floatValues);
        res += MemorySizeUtils.sizeOf(compressedValues);
        return res;
    }

    public boolean isLoadRequired() {
        waitForFuture();
        ByteArrayResource resource = this.resource;
        if (resource == null)
            return false;
        // True when a blocking read would have to fetch the resource bytes first.
        return resource.getBytesNonBlocking() == ByteArrayUtils.EMPTY_ARRAY;
    }

    public void load() throws IOException {
        waitForFuture();
        ByteArrayResource resource = this.resource;
        if (resource == null)
            return;
        // Fetches the resource bytes so later reads do not block; the result is not kept here.
        resource.getBytes();
    }

    public int size() {
        return size;
    }

    /**
     * With a mask only the packed cells are compressed, so the bound follows mask.size().
     */
    private int getMaxCompressedSize() {
        if (mask == null)
            return CompressUtils.getMaxCompressedSize(this.size, this.numberType);
        else
            return CompressUtils.getMaxCompressedSize(this.mask.size(), this.numberType);
    }

    /**
     * E.g. a mask of 300 cells with a 2-byte type gives 600 bytes, whatever the grid size.
     */
    private int getUncompressedByteSize() {
        if (mask == null)
            return this.size * this.numberType.getSize();
        else
            return this.mask.size() * this.numberType.getSize();
    }

    private float[] get(ThreadLocalCache<float[]> buffer) {
        return get(buffer, size);
    }

    /**
     * Reuses the thread's buffer when long enough, otherwise replaces it with a larger one
     * registered with its memory size; buffers may be longer than needed, so callers bound their
     * work by size.
     */
    private static float[] get(ThreadLocalCache<float[]> buffer, int size) {
        float[] res = buffer.get();
        if (res != null && res.length >= size)
            return res;
        res = new float[size];
        buffer.set(res, MemorySizeUtils.sizeOf(res));
        return res;
    }

    private static byte[] getBuffer(ThreadLocalCache<byte[]> buffer, int size) {
        byte[] res = buffer.get();
        if (res != null && res.length >= size)
            return res;
        res = new byte[size];
        buffer.set(res, MemorySizeUtils.sizeOf(res));
        return res;
    }

    /**
     * Cell count produced by reading through indexMap, or the own size without one.
     */
    private int getSize(IndexMap indexMap) {
        if (indexMap == null)
            return size;
        else
            return indexMap.getMaxDstIndex() + 1;
    }

    /**
     * Blocks until the background compression ends and copies its compressed bytes, range, status
     * and encoding here; size and resolution are not copied because the task was built from this
     * object's size and resolution.
     */
    private void waitForFuture() {
        Future<Floats> future = this.future;
        if (future == null) {
            return;
        }
        // Cleared before waiting so the merge runs once; a failed task is thrown once as a
        // RuntimeException and leaves the fields set before the task.
        this.future = null;
        Floats floats;
        try {
            floats = ThreadUtils.getUninterruptibly(future);
        } catch (Exception e) {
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
        // The new compressed bytes replace any earlier resource data.
        this.resource = null;
        this.resourcePos = -1;
    }
}
