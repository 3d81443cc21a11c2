package nl.ixvodex.util.coverage;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.ArraySegmentIterator;
import nl.ixvodex.util.ArraySegmentIteratorUtils;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.FilePointer;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IndexMap;
import nl.ixvodex.util.IndexedList;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.OneArgFloatMathFunction;
import nl.ixvodex.util.Resource;
import nl.ixvodex.util.StatisticFunction;
import nl.ixvodex.util.StatisticFunctions;
import nl.ixvodex.util.TwoArgFloatMathFunction;

/**
 * Compressed float array to reduce disk space and memory usage.
 */

public final class Coverage
{
// ------------------------------------------------------------------------
// Constants
// ------------------------------------------------------------------------

    /**
     * Do we have missings.
     */
    public static final int CONTAINS_MISSINGS_UNKNOWN = 0;

    /**
     * No missings.
     */
    public static final int NO_MISSINGS = 1;

    /**
     * Some missings.
     */
    public static final int SOME_MISSINGS = 2;

    /**
     * All missings.
     */
    public static final int ONLY_MISSINGS = 3;

    /**
     * These codes give the source of the geometry in the "Coverage" stream format;
     * unmarshallGeometry reads them.
     */
    public static final int DEFAULT_GEOMETRY = 0;
    public static final int PREVIOUS_GEOMETRY = 1;
    public static final int MARSHALLED_GEOMETRY = 2;

    /**
     * One shared zero-length array; having no elements, it cannot be changed.
     */
    public static final Coverage[] EMPTY_ARRAY = new Coverage[0];

    /**
     * These are the candidates passed to NumberType.getBestSuitableIntType. REAL4 is used when
     * none fits.
     */
    private static final NumberType[] DEFAULT_ALLOWED_INT_NUMBER_TYPES =
      {NumberType.INT1, NumberType.INT2, NumberType.UINT3, NumberType.INT4};

// ------------------------------------------------------------------------
// Attributes
// ------------------------------------------------------------------------

    /**
     * Geometry defining the location of the floats.
     */
    private final Geometry geometry;

    /**
     * Number of floats to be stored.
     */
    private final transient int cellCount;

    /**
     * Compressed values.
     */
    private byte[] compressedValues = null;

    /**
     * Location of compressed values (external of this instance).
     */
    private Resource resource = null;

    /**
     * Location of compressed values in resource.
     */
    private int resourcePos = -1;

    /**
     * Length of compressed values, or -1 if values haven't been discretized/compressed yet.
     */
    private int compressedLength = 0;

    /**
     * Temporarily copy of expanded floats.
     */
    private float[] floatValues = null;

    /**
     * <code>true</code> if values must be compressed instantly
     * (<code>true</code> as default).
     */
    private boolean instantCompressionEnabled = true;

    /**
     * Minimum value, or <code>NaN</code> if all values are missing.
     */
    private float minValue = Float.NaN;

    /**
     * Maximum value, or <code>NaN</code> if all values are missing.
     */
    private float maxValue = Float.NaN;

    /**
     * One of CONTAINS_MISSINGS_UNKNOWN, NO_MISSINGS, SOME_MISSINGS or ONLY_MISSINGS.
     * If CONTAINS_MISSINGS_UNKNOWN the status is determined when requested.
     */
    private int missingsStatus = CONTAINS_MISSINGS_UNKNOWN;

    /**
     * The number type in which the values are stored. For integer types the values are stored
     * using valueOffset, valueResolution and missingValue.
     */
    private NumberType numberType = NumberType.REAL4;

    /**
     * The integer number types to select from when a value resolution is defined and the minimum
     * and maximum value are known. If there is no suitable number type, REAL4 is used.
     */
    private NumberType[] allowedIntNumberTypes = DEFAULT_ALLOWED_INT_NUMBER_TYPES;

    /**
     * The resolution for putting new values.
     */
    private float defaultValueResolution = Float.NaN;

    /**
     * The current resolution.
     */
    private float valueResolution = Float.NaN;

    /**
     * Current value offset in case we have integers as compressed values.
     * Note: valueOffset != minValue.
     */
    private float valueOffset = Float.NaN;

    /**
     * Integer value representing a missing value when values are stored as integers.
     */
    private int missingValue = Integer.MIN_VALUE;

// ------------------------------------------------------------------------
// Class specific attributes
// ------------------------------------------------------------------------

    private int obsoleteProfileSize = -1;

// ------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------

    /**
     * Creates an empty Coverage without any data.
     *
     * @param geometry, not null
     */
    public Coverage(Geometry geometry)
    {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");

        this.geometry = geometry;
        this.cellCount = geometry.getCellCount();
    }

    /**
     * Creates a {@link Coverage} with the given data values.
     *
     * @param geometry, not <code>null</code>
     * @param values,   not <code>null</code>, length is <strong>equal to</strong> <code>geometry.getCellCount()</code>
     */
    public Coverage(Geometry geometry, float[] values)
    {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");
        if (values == null)
            throw new IllegalArgumentException("values == null");
        if (values.length != geometry.getCellCount())
            throw new IllegalArgumentException("values.length != geometry.getCellCount()");

        this.geometry = geometry;
        this.cellCount = geometry.getCellCount();

        // defaultValueResolution is still NaN here, so the values are stored as REAL4. Instant
        // compression is on, so they are compressed at once and the array is not retained.
        putValues(values, defaultValueResolution);
    }

    /**
     * Creates a coverage for the given geometry by copying <code>coverage</code> values.<br> Note <code>coverage.getGeometry()</code> and given <code>geometry</code> should have <strong>equal</strong> cell counts.
     *
     * @param geometry, not <code>null</code>
     * @param coverage, not <code>null</code>, equal cell count as <code>geometry</code>
     */
    public Coverage(Geometry geometry, Coverage coverage)
    {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");
        if (coverage == null)
            throw new IllegalArgumentException("coverage == null");
        if (coverage.getGeometry().getCellCount() != geometry.getCellCount())
            throw new IllegalArgumentException("coverage.getGeometry().getCellCount() != geometry.getCellCount()");

        this.geometry = geometry;
        this.cellCount = geometry.getCellCount();
        // The compressed array is shared, since this class never writes into one.
        this.compressedValues = coverage.compressedValues;
        this.compressedLength = coverage.compressedLength;
        this.resource = coverage.resource;
        this.resourcePos = coverage.resourcePos;
        // floatValues is cloned because put and the math operations write into it in place.
        this.floatValues = coverage.floatValues == null ? null : coverage.floatValues.clone();
        this.instantCompressionEnabled = coverage.instantCompressionEnabled;
        this.minValue = coverage.minValue;
        this.maxValue = coverage.maxValue;
        this.missingsStatus = coverage.missingsStatus;
        this.numberType = coverage.numberType;
        this.allowedIntNumberTypes = coverage.allowedIntNumberTypes;
        this.defaultValueResolution = coverage.defaultValueResolution;
        this.valueResolution = coverage.valueResolution;
        this.valueOffset = coverage.valueOffset;
        this.missingValue = coverage.missingValue;
    }

    /**
     * Compresses the Coverage values given the specific resolution.
     *
     * Does nothing if the coverage is not compressible with this resolution
     * (see {@link #isCompressible(float)}).
     *
     * @param valueResolution
     */
    public void compress(float valueResolution)
    {
        if (!isCompressible(valueResolution))
            return;

        if (compressedLength == -1)
        {
            // only a coarser resolution replaces a defined current one
            if (Float.isNaN(this.valueResolution) || valueResolution > this.valueResolution)
            {
                this.valueResolution = valueResolution;
                // The number type must follow the new resolution before compress() encodes with
                // it.
                updateAutomaticNumberType();
            }
            // This turns the float-only data into compressed bytes and releases the floats.
            compress();
        }
        else
        {
            // The data is already compressed, so it is decoded and stored again. putValues
            // recomputes min, max, missings status and number type for the new resolution.
            TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
            float[] buffer = tempBuffers.aFloats;
            // expand the current values and store them again with the new resolution
            float[] values = getPrivateValues(geometry, buffer);
            putValues(values, valueResolution);
        }
    }

    private void compress()
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        compressedValues = compress(floatValues, tempBuffers);
        compressedLength = compressedValues.length;
        // After compression only compressedValues holds data. Resource and floats are cleared so
        // that all reads use the new bytes.
        resource = null;
        resourcePos = -1;
        floatValues = null;
    }

    private byte[] compress(float[] values, TempBuffers tempBuffers)
    {
        // Example: 1000 cells of a 2-byte type need 2000 bytes. The thread-local buffer is checked
        // only by the assertion.
        int byteSize = cellCount * numberType.getSize();
        assert tempBuffers.uncompressed.length >= byteSize;
        BinaryUtils.copy(values, 0, cellCount, tempBuffers.uncompressed, 0, byteSize, numberType,
          valueOffset, valueResolution, missingValue);

        return compress(tempBuffers.uncompressed, 0, byteSize, tempBuffers);
    }

    private byte[] compress(byte[] bytes, int offSet, int length, TempBuffers tempBuffers)
    {
        int compressedDataLength = CompressUtils.compress(bytes, offSet, length,
          tempBuffers.compressed, 0, tempBuffers.compressed.length, numberType.getSize());
        // The result is trimmed to exactly compressedDataLength bytes, because the shared
        // compression buffer is reused on later calls.
        byte[] res = new byte[compressedDataLength];
        System.arraycopy(tempBuffers.compressed, 0, res, 0, compressedDataLength);
        return res;
    }

    /**
     * Only the length is returned. The bytes remain in tempBuffers.compressed and are overwritten
     * on the next use of this thread's buffers.
     */
    private int compress(TempBuffers tempBuffers)
    {
        int byteSize = cellCount * numberType.getSize();
        assert tempBuffers.uncompressed.length >= byteSize;
        BinaryUtils.copy(floatValues, 0, cellCount, tempBuffers.uncompressed, 0, byteSize,
          numberType, valueOffset, valueResolution, missingValue);

        return CompressUtils.compress(
          tempBuffers.uncompressed, 0, byteSize,
          tempBuffers.compressed, 0, tempBuffers.compressed.length,
          numberType.getSize());
    }

    private void expand(float[] buffer, TempBuffers tempBuffers) throws IOException
    {
        int byteSize = cellCount * numberType.getSize();
        assert tempBuffers.uncompressed.length >= byteSize;

        expand(tempBuffers.uncompressed, 0, byteSize);
        BinaryUtils.copy(tempBuffers.uncompressed, 0, byteSize, buffer, 0, cellCount, numberType,
          valueOffset, valueResolution, missingValue);
    }

    /**
     * Expands data to given buffer. Compressed data may be stored in <code>compressedValues</code>
     * byte array, or located at <code>resource</code> , <code>resourcePos</code> .
     *
     */
    private void expand(byte[] buffer, int offSet, int length)
      throws IOException
    {
        assert compressedLength != -1;
        assert numberType.getSize() * cellCount == length;

        try
        {
            // A resource takes precedence over compressedValues. Its bytes are read from
            // resourcePos for compressedLength bytes.
            byte[] b = resource != null ? resource.getBytes() : compressedValues;
            // With neither source present an IOException is thrown. expand() and getPrivateValues
            // turn that into all-NaN values.
            if (b == null)
                throw new IOException();
            int pos = (resource != null) ? resourcePos : 0;
            CompressUtils.expand(b, pos, compressedLength, buffer, offSet, length);
        }
        catch (DataFormatException e)
        {
            // The DataFormatException is kept as the cause.
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
    }

// ------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------

    /**
     * Creates a {@link Coverage}.
     *
     * @param geometry         geometry, not <code>null</code>
     * @param resource         resource, not <code>null</code>
     * @param resourcePos      position, not negative
     * @param compressedLength length, not negative
     * @param minValue         minimum value of coverage,
     *                         can be <code>Float.NaN</code> if both <code>minValue</code> and
     *                         <code>maxValue</code> are <code>Float.NaN</code>.
     * @param maxValue         maximum value of coverage,
     *                         can be <code>Float.NaN</code> if both <code>minValue</code> and
     *                         <code>maxValue</code> are <code>Float.NaN</code>.
     * @param missingsStatus   0=unknown, 2=some missings, 3=only missings
     * @param numberType       the value number type
     * @param valueResolution  value resolution
     * @param valueOffset      value offset
     * @param missingValue     missing value
     */
    public Coverage(Geometry geometry, Resource resource, int resourcePos, int compressedLength,
                    float minValue, float maxValue, int missingsStatus,
                    NumberType numberType, float valueResolution, float valueOffset, int missingValue)
    {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");
        if (resource == null)
            throw new IllegalArgumentException("resource == null");
        if (resourcePos < 0)
            throw new IllegalArgumentException("pos < 0");
        if (compressedLength < 0)
            throw new IllegalArgumentException("length < 0");
        if (numberType == null)
            throw new IllegalArgumentException("numberType == null");
        // NO_MISSINGS (1) is rejected here too; only 0, 2 and 3 are accepted.
        if (missingsStatus != CONTAINS_MISSINGS_UNKNOWN &&
          missingsStatus != SOME_MISSINGS && missingsStatus != ONLY_MISSINGS)
            throw new IllegalArgumentException("unknown missingsStatus");

        this.geometry = geometry;
        this.cellCount = geometry.getCellCount();
        // The compressed bytes are read from the resource on every expansion.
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

// ------------------------------------------------------------------------
// Constructors
// ------------------------------------------------------------------------

    /**
     * Creates a {@link Coverage}.
     *
     * @param geometry         geometry, not <code>null</code>
     * @param compressedValues compressed values, not <code>null</code>
     * @param minValue         minimum value of coverage,
     *                         can be <code>Float.NaN</code> if both <code>minValue</code> and
     *                         <code>maxValue</code> are <code>Float.NaN</code>.
     * @param maxValue         maximum value of coverage,
     *                         can be <code>Float.NaN</code> if both <code>minValue</code> and
     *                         <code>maxValue</code> are <code>Float.NaN</code>.
     * @param missingsStatus   0=unknown, 2=some missings, 3=only missings
     * @param numberType       the value number type
     * @param valueResolution  value resolution
     * @param valueOffset      value offset
     * @param missingValue     missing value
     */
    public Coverage(Geometry geometry, byte[] compressedValues,
                    float minValue, float maxValue, int missingsStatus,
                    NumberType numberType, float valueResolution, float valueOffset, int missingValue)
    {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");
        if (compressedValues == null)
            throw new IllegalArgumentException("compressedValues == null");
        if (numberType == null)
            throw new IllegalArgumentException("numberType == null");
        if (missingsStatus != CONTAINS_MISSINGS_UNKNOWN &&
          missingsStatus != SOME_MISSINGS && missingsStatus != ONLY_MISSINGS)
            throw new IllegalArgumentException("unknown missingsStatus");

        this.geometry = geometry;
        this.cellCount = geometry.getCellCount();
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

// ------------------------------------------------------------------------
// Marshalling
// ------------------------------------------------------------------------

    /**
     * Marshals this instance to the specified outputstream.
     *
     * @param out             DataOutput outputstream, not <code>null</code>
     * @param previousValue   the coverage that was previously written to the stream, <code>null</code> if none
     * @param storeDefinition true to write the geometry when it differs from the geometry of <code>previousValue</code>
     * @throws IOException
     */
    public final void marshall(DataOutput out, Coverage previousValue, boolean storeDefinition) throws IOException
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        Coverage previousGridCoverage = previousValue;
        // A stream starting with this tag is read back through
        // ObsoleteCoverageFormats.unmarshallGridCoverage.
        out.writeUTF("GridCoverage");
        out.writeUTF("1.0");

        // geometry header, the geometry is only written when needed
        if (storeDefinition && (previousValue == null || previousGridCoverage.getGeometry() != geometry))
        {
            // Flag 1 is followed by the geometry type name and the geometry itself. Geometries are
            // compared by reference, so an equal but distinct instance is written again.
            out.writeByte(1);
            out.writeUTF(geometry.getType().getName());
            getGeometry().marshal(out);
        }
        else
        {
            // Flag 0 means the reader has to supply the geometry.
            out.writeByte(0);
        }

        out.writeFloat(minValue);
        out.writeFloat(maxValue);
        out.writeByte(numberType.getIntId());
        // The integer encoding parameters are written only for integer number types.
        if (numberType.isInteger())
        {
            out.writeInt(missingValue);
            out.writeFloat(valueResolution);
            out.writeFloat(valueOffset);
        }

        // Compressing first lets the stored bytes be written. compress() keeps numberType,
        // valueOffset and missingValue, so the header already written matches the bytes.
        if (compressedLength == -1 && instantCompressionEnabled)
            compress();

        if (compressedValues != null)
        {
            out.writeInt(compressedLength);
            out.write(compressedValues);
        }
        else if (resource != null)
        {
            // the compressed values are located in the resource
            byte[] bytes = resource.getBytes();
            out.writeInt(compressedLength);
            out.write(bytes, resourcePos, compressedLength);
        }
        else
        {
            // only float values available, compress them into the temp buffers
            TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
            // Only floatValues are held here, after expand() or with instant compression off. The
            // bytes are compressed into the thread-local buffer for writing and are not kept.
            int compressedLength = compress(tempBuffers);
            out.writeInt(compressedLength);
            out.write(tempBuffers.compressed, 0, compressedLength);
        }
    }

    /**
     * Returns minimum value.
     *
     * @return minimum value
     */
    public final float getMinValue()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        return minValue;
    }

    /**
     * Returns maximum value.
     *
     * @return maximum value
     */
    public final float getMaxValue()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        return maxValue;
    }

    /**
     * Returns whether grid contains missings.
     *
     * @return whether grid contains missings (Float.NaN values)
     */
    public boolean containsNaN()
    {
        // The status is found lazily by decoding into this thread's floats buffer. Min and max are
        // refreshed as a side effect.
        if (missingsStatus == CONTAINS_MISSINGS_UNKNOWN)
        {
            TempBuffers localStorage = geometry.getThreadLocalTempBuffers().get();
            float[] values = getPrivateValues(geometry, localStorage.floats);
            calculateMinMaxMissingValues(values);
        }
        return missingsStatus == SOME_MISSINGS || missingsStatus == ONLY_MISSINGS;
    }

    /**
     * Fills input float array with values of this instance.
     *
     * @param buffer array to put values in
     * @throws IOException
     */
    public void read(float[] buffer) throws IOException
    {
        if (segmentResource != null)
        {
            read(buffer, false);
            return;
        }
        // The length must equal cellCount exactly. An empty coverage yields all NaN instead of
        // throwing, unlike the other read methods.
        if (buffer.length != cellCount)
            throw new IllegalArgumentException("buffer.length != cellCount");

        if (isEmpty())
        {
            Arrays.fill(buffer, Float.NaN);
            return;
        }

        // With instant compression off, the first read decodes and caches floatValues. Later reads
        // copy from the cache.
        if (!instantCompressionEnabled && floatValues == null)
            expand();

        if (floatValues != null)
            System.arraycopy(floatValues, 0, buffer, 0, cellCount);
        else
            expand(buffer, geometry.getThreadLocalTempBuffers().get());
    }

    // (used by grid display moving aggregation): adds every non-missing value to its cell in sums and
    // counts it; both buffers have one element per cell
    public void readAndIncrementBuffers(double[] sums, int[] counts)
    {
        float[] values = new float[cellCount];
        try
        {
            read(values);
        }
        catch (IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
        for (int i = 0; i < cellCount; i++)
        {
            float value = values[i];
            if (Float.isNaN(value)) continue;
            sums[i] += value;
            counts[i]++;
        }
    }

    // (used by grid display moving aggregation): takes back what readAndIncrementBuffers added
    public void readAndDecrementBuffers(double[] sums, int[] counts)
    {
        float[] values = new float[cellCount];
        try
        {
            read(values);
        }
        catch (IOException e)
        {
            throw new java.io.UncheckedIOException(e);
        }
        for (int i = 0; i < cellCount; i++)
        {
            float value = values[i];
            if (Float.isNaN(value)) continue;
            sums[i] -= value;
            counts[i]--;
        }
    }

    /**
     * Fills input byte array with values of this instance.
     * <p/>
     * Buffer length should be <code>cellCount * numberType.getSize()</code>.
     *
     * @param buffer array to put values in
     * @throws IOException
     */
    public void read(byte[] buffer) throws IOException
    {
        // This reads the raw encoded bytes in the stored number type. Example: 1000 cells of a
        // 2-byte type need a 2000-byte buffer.
        if (buffer.length != cellCount * numberType.getSize())
            throw new IllegalArgumentException("buffer.length != cellCount * numberType.getSize()");
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");
        if (compressedLength == -1 && floatValues == null)
            throw new IllegalStateException("No values stored yet");

        if (!instantCompressionEnabled && floatValues == null)
            expand();

        if (floatValues != null)
        {
            // The floats are encoded on the fly with the current type, offset, resolution and
            // missing value. Nothing is cached.
            BinaryUtils.copy(floatValues, 0, floatValues.length, buffer, 0, buffer.length,
              numberType, valueOffset, valueResolution, missingValue);
        }
        else
        {
            expand(buffer, 0, buffer.length);
        }
    }

    public void copyFloats(OutputStream out, ByteOrder byteOrder, float missingValue) throws IOException
    {
        if (compressedLength == -1 && floatValues == null)
            throw new IllegalStateException("No values stored yet");

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] floats = getPrivateValues(geometry, tempBuffers.floats);

        // A NaN missingValue leaves missing cells as NaN.
        if (!Float.isNaN(missingValue))
        {
            // The status is worked out from floats already decoded, so containsNaN does not decode
            // a second time.
            if (missingsStatus == CONTAINS_MISSINGS_UNKNOWN)
                calculateMinMaxMissingValues(floats);

            if (containsNaN())
            {
                // floats can be this coverage's own floatValues. NaN replacement is done on a copy
                // in the thread-local buffer, so the stored missings stay NaN.
                if (floats == floatValues)
                {
                    System.arraycopy(floats, 0, tempBuffers.floats, 0, floats.length);
                    floats = tempBuffers.floats;
                }
                FloatArrayUtils.replaceNaN(floats, missingValue);
            }
        }

        int size = geometry.getCellCount();
        byte[] buffer = tempBuffers.uncompressed;
        // Each cell takes 4 bytes in the given byte order.
        BinaryUtils.copy(floats, 0, size, buffer, 0, size * 4, byteOrder);
        out.write(buffer);
    }

    /**
     * Fills input int array with values of this instance.
     *
     * @param buffer array to put values in
     * @throws IOException
     */
    public void read(int[] buffer) throws IOException
    {
        // This returns stored integer codes, not decoded values. A value is valueOffset + code *
        // valueResolution, and missing cells hold getMissingValue().
        if (buffer.length != cellCount)
            throw new IllegalArgumentException("buffer.length != cellCount");
        if (compressedLength == -1 && floatValues == null)
            throw new IllegalStateException("No values stored yet");
        if (!numberType.isInteger())
            throw new IllegalStateException("values should be internally stored as ints");
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        int byteSize = cellCount * numberType.getSize();
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        assert tempBuffers.uncompressed.length >= byteSize;

        if (floatValues != null)
        {
            BinaryUtils.copy(floatValues, 0, floatValues.length, tempBuffers.uncompressed, 0, byteSize,
              numberType, valueOffset, valueResolution, missingValue);

            // copy integers
            BinaryUtils.copy(tempBuffers.uncompressed, 0, byteSize,
              buffer, 0, buffer.length, numberType);
        }
        else
        {
            expand(tempBuffers.uncompressed, 0, byteSize);

            // copy integers
            BinaryUtils.copy(tempBuffers.uncompressed, 0, byteSize,
              buffer, 0, buffer.length, numberType);
        }
    }

    public void read(short[] buffer) throws IOException
    {
        if (buffer.length != cellCount)
            throw new IllegalArgumentException("buffer.length != cellCount");
        // Only stored types of at most 2 bytes fit in a short.
        if (!numberType.isInteger() || numberType.getSize() > 2)
            throw new IllegalStateException("values should be internally stored as int8, uint8, int2, uint2");
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        int byteSize = cellCount * numberType.getSize();
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        assert tempBuffers.uncompressed.length >= byteSize;

        if (floatValues != null)
        {
            BinaryUtils.copy(floatValues, 0, floatValues.length, tempBuffers.uncompressed, 0, byteSize,
              numberType, valueOffset, valueResolution, missingValue);

            // copy integers
            BinaryUtils.copy(tempBuffers.uncompressed, 0, byteSize,
              buffer, 0, buffer.length, numberType);
        }
        else
        {
            expand(tempBuffers.uncompressed, 0, byteSize);

            // copy integers
            BinaryUtils.copy(tempBuffers.uncompressed, 0, byteSize,
              buffer, 0, buffer.length, numberType);
        }

    }

    /**
     * Copies values according to given offset table to the input buffer.
     *
     * @param buffer
     * @param indexMap
     * @throws IOException
     */
    public void read(float[] buffer, IndexMap indexMap) throws IOException
    {
        if (buffer == null)
            throw new IllegalArgumentException("buffer == null");
        if (indexMap == null)
            throw new IllegalArgumentException("indexMap == null");
        // Every source index must exist in this coverage and every target index must exist in
        // buffer.
        if (indexMap.getMaxSrcIndex() >= cellCount)
            throw new IllegalArgumentException("indexMap.getMaxSrcIndex() >= cellCount");
        if (indexMap.getMaxDstIndex() >= buffer.length)
            throw new IllegalArgumentException("indexMap.getMaxDstIndex() >= buffer.length");
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        // Floats are copied through the map. Otherwise the map decodes straight from the
        // compressed bytes without a full float expansion.
        if (floatValues != null)
        {
            indexMap.copy(floatValues, buffer);
        }
        else
        {
            try
            {
                byte[] b = (compressedValues == null) ? resource.getBytes() : compressedValues;
                int pos = (compressedValues == null) ? resourcePos : 0;
                indexMap.expand(b, pos, compressedLength, buffer, numberType,
                  valueResolution, valueOffset, missingValue);
            }
            catch (DataFormatException e)
            {
                IOException ioException = new IOException(e.getMessage());
                ioException.initCause(e);
                throw ioException;
            }
        }
    }

    public int getNumberOfBits()
    {
        return numberType.getNumberOfBits();
    }

    public boolean isFloatingPoint()
    {
        return numberType.isReal();
    }

    /**
     * Puts float values at the resolution defined by this.defaultValueResolution.
     * If values.length < cellCount, an IllegalArgumentException is thrown.
     *
     * @param values, values to store
     */
    public void putValues(float[] values)
    {
        putValues(values, defaultValueResolution);
    }

    /**
     * Puts float values at compression level defined by valueResolution.
     * If values.length < cellCount, an IllegalArgumentException is thrown.
     *
     * @param values,         values to store
     * @param valueResolution to compress at
     */
    public final void putValues(float[] values, float valueResolution)
    {
        this.valueResolution = valueResolution;
        calculateMinMaxMissingValues(values);
        putValues(values, this.minValue, this.maxValue, this.missingsStatus, valueResolution);
    }

    /**
     * Add "pre-compressed" values.
     * Used for reading old format. Redundant assertions omitted.
     *
     * @param compressedValues
     * @param numberType
     * @param valueOffset
     * @param valueResolution
     * @param missingValue
     */
    public final void putCompressedValues(byte[] compressedValues, NumberType numberType, float valueOffset,
                                          float valueResolution, int missingValue, float minValue, float maxValue, int missingsStatus)
    {
        if (missingsStatus < 0 || missingsStatus > 3)
            throw new IllegalArgumentException("missingsStatus < 0 || missingsStatus > 3 " + missingsStatus);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = missingsStatus;
        this.valueOffset = valueOffset;
        this.valueResolution = valueResolution;
        this.compressedValues = compressedValues;
        this.compressedLength = compressedValues.length;
        this.numberType = numberType;
        this.missingValue = missingValue;
        this.resource = null;
        this.resourcePos = -1;
        this.floatValues = null;
    }


    /**
     * Puts new values. If values.length < cellCount, an IllegalArgumentException is thrown.
     *
     * @param values           values, length shoud be <strong>equal to</strong> the cell count
     * @param minValue         minimum value of grid coverage, use Float.NaN if all are missings
     * @param maxValue         maximum value of grid coverage
     * @param containsMissings missings status, 0..3
     */
    public void putValues(float[] values, float minValue, float maxValue, int containsMissings, float valueResolution)
    {
        if (values.length < cellCount)
            throw new IllegalArgumentException("values.length < cellCount");
        if (minValue == Float.NEGATIVE_INFINITY)
            throw new IllegalArgumentException("minValue == Float.NEGATIVE_INFINITY");
        if (minValue == Float.POSITIVE_INFINITY)
            throw new IllegalArgumentException("minValue == Float.POSITIVE_INFINITY");
        if (maxValue == Float.NEGATIVE_INFINITY)
            throw new IllegalArgumentException("maxValue == Float.NEGATIVE_INFINITY");
        if (maxValue == Float.POSITIVE_INFINITY)
            throw new IllegalArgumentException("maxValue == Float.POSITIVE_INFINITY");
        if (Float.isNaN(minValue) ^ Float.isNaN(maxValue))
            throw new IllegalArgumentException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
        if (minValue > maxValue)
            throw new IllegalArgumentException("minValue > maxValue");
        if (containsMissings < 0 || containsMissings > 3)
            throw new IllegalArgumentException("missingsStatus < 0 || missingsStatus > 3 " + containsMissings);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = containsMissings;
        this.valueResolution = valueResolution;

        TempBuffers localStorage = geometry.getThreadLocalTempBuffers().get();
        applyPrivateValues(values, localStorage);
    }

    /**
     * Puts integer values, which are compressed here.
     * If values.length != cellCount * numberType.getSize(), an IllegalArgumentException is thrown.
     *
     * @param values           values, number of values should be <strong>equal to</strong> the cell count
     * @param minValue         minimum value of grid coverage, use NaN if all are missings
     * @param maxValue         maximum value of grid coverage
     * @param numberType       number type of the values
     * @param valueOffset      value offset
     * @param valueResolution  value resolution
     * @param missingValue     missing value is this number
     */
    public void putValues(byte[] values, float minValue, float maxValue,
                   NumberType numberType, float valueOffset, float valueResolution, int missingValue)
    {
        // A NaN minimum can only mean all values are missing. Otherwise the status is left unknown
        // and worked out by containsNaN on demand.
        int containsMissings = Float.isNaN(minValue) ? ONLY_MISSINGS : CONTAINS_MISSINGS_UNKNOWN;
        putValues(values, minValue, maxValue, containsMissings,
          numberType, valueOffset, valueResolution, missingValue);
    }

    /**
     * Puts new integer values. If values.length != cellCount * numberType.getSize(), an IllegalArgumentException is thrown.
     *
     * @param values           values, length shoud be <strong>equal to</strong> the cell count
     * @param minValue         minimum value of grid coverage, use NaN if all are missings
     * @param maxValue         maximum value of grid coverage
     * @param containsMissings missings status, 0..3
     * @param numberType       number type of the values
     * @param valueOffset      value offset
     * @param valueResolution  value resolution
     * @param missingValue     missing value is this number
     */
    public void putValues(byte[] values, float minValue, float maxValue, int containsMissings,
                   NumberType numberType, float valueOffset, float valueResolution, int missingValue)
    {
        if (values == null)
            throw new IllegalArgumentException("values == null");
        if (numberType == null)
            throw new IllegalArgumentException("numberType == null");
        // The byte length must match cellCount times the type size exactly. The bytes are
        // compressed as given, without conversion.
        if (values.length != cellCount * numberType.getSize())
            throw new IllegalArgumentException("values.length < cellCount");
        if (Float.isNaN(minValue) ^ Float.isNaN(maxValue))
            throw new IllegalArgumentException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
        if (minValue > maxValue)
            throw new IllegalArgumentException("minValue > maxValue");
        if (containsMissings < 0 || containsMissings > 3)
            throw new IllegalArgumentException("missingsStatus < 0 || missingsStatus > 3 " + containsMissings);

        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = containsMissings;
        this.numberType = numberType;
        this.valueOffset = valueOffset;
        this.valueResolution = valueResolution;
        this.missingValue = missingValue;

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        this.compressedValues = compress(values, 0, values.length, tempBuffers);
        this.compressedLength = compressedValues.length;
        this.resource = null;
        this.resourcePos = -1;
        this.floatValues = null;
    }

    /**
     * Puts new short values.
     *
     * @param values       values to store
     * @param missingValue missing value is this number
     * @param valueOffset  value offset
     * @param factor       value resolution
     */
    public void putValues(short[] values, short missingValue, float valueOffset, float factor)
    {
        // missingValue serves as the "nothing found yet" marker for both extremes.
        short min = missingValue;
        short max = missingValue;
        boolean haveMissings = false;

        for (int i = 0; i < values.length; i++)
        {
            short value = values[i];
            if (value == missingValue)
            {
                haveMissings = true;
            }
            else
            {
                if (min == missingValue || value < min)
                    min = value;
                if (max == missingValue || value > max)
                    max = value;
            }
        }

        // Example: values {5, -1, 7}, missingValue -1, offset 10, factor 0.5 give minValue 12.5,
        // maxValue 13.5 and SOME_MISSINGS. With a negative factor the mapped minimum exceeds the
        // maximum, and the overload below throws.
        float minValue = (min == missingValue) ? Float.NaN : valueOffset + (min * factor);
        float maxValue = (max == missingValue) ? Float.NaN : valueOffset + (max * factor);

        int containsMissings = Float.isNaN(minValue) ? ONLY_MISSINGS : (haveMissings ? SOME_MISSINGS : NO_MISSINGS);
        putValues(values, minValue, maxValue, containsMissings, missingValue, valueOffset, factor);
    }

    public void putValues(short[] values, float minValue, float maxValue, int containsMissings,
                          short missingValue, float valueOffset, float factor)
    {
        if (values == null)
            throw new IllegalArgumentException("values == null");
        if (values.length < cellCount)
            throw new IllegalArgumentException("values.length < cellCount");
        if (Float.isNaN(minValue) ^ Float.isNaN(maxValue))
            throw new IllegalArgumentException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");
        if (minValue > maxValue)
            throw new IllegalArgumentException("minValue > maxValue");
        if (containsMissings < 0 || containsMissings > 3)
            throw new IllegalArgumentException("missingsStatus < 0 || missingsStatus > 3 " + containsMissings);

        this.missingValue = missingValue;
        this.valueOffset = valueOffset;
        this.valueResolution = factor;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = containsMissings;
        // The type is fixed to INT2, and the byte size follows values.length.
        this.numberType = NumberType.INT2;

        int byteSize = values.length * numberType.getSize();
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        assert tempBuffers.uncompressed.length >= byteSize;
        BinaryUtils.copy(values, 0, values.length, tempBuffers.uncompressed, 0, byteSize);
        compressedValues = compress(tempBuffers.uncompressed, 0, byteSize, tempBuffers);
        compressedLength = compressedValues.length;
        resource = null;
        resourcePos = -1;
        floatValues = null;
    }

    /**
     * Puts new int values, the number type should be a 4 byte integer type.
     *
     * @param missingValue
     * @param minValue
     * @param maxValue
     * @param factor
     * @param offSet
     */
    public void putValues(int[] values, float minValue, float maxValue, int containsMissings,
                          float offSet, float factor, int missingValue, NumberType numberType)
    {
        if (!numberType.isInteger())
            throw new IllegalArgumentException("!numberType.isInteger()");
        // The ints are copied as 4-byte values, so only 4-byte integer types are accepted.
        if (numberType.getSize() != 4)
            throw new IllegalArgumentException("numberType.getSize() != 4");
        if (containsMissings < 0 || containsMissings > 3)
            throw new IllegalArgumentException("missingsStatus < 0 || missingsStatus > 3 " + containsMissings);

        // Make sure the values are set completely beforehand.
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = containsMissings;
        this.valueOffset = offSet;
        this.valueResolution = factor;
        this.missingValue = missingValue;
        this.numberType = numberType;

        int byteSize = values.length * numberType.getSize();
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        assert tempBuffers.uncompressed.length >= byteSize;
        BinaryUtils.copy(values, 0, values.length, tempBuffers.uncompressed, 0, byteSize);
        compressedValues = compress(tempBuffers.uncompressed, 0, byteSize, tempBuffers);
        compressedLength = compressedValues.length;
        resource = null;
        resourcePos = -1;
        floatValues = null;
    }

    /**
     * Estimate in bytes of this value and its cell data, not counting the geometry.
     */
    public long getMemorySize()
    {
        long res = 64L;
        if (compressedValues != null) res += 16L + compressedValues.length;
        if (floatValues != null) res += 16L + 4L * floatValues.length;
        return res;
    }

    /**
     * @return the geometry
     */
    public Geometry getGeometry()
    {
        return geometry;
    }

    private float[] getPrivateValues(Geometry valueGeometry, float[] buffer)
    {
        assert valueGeometry.getCellCount() == buffer.length;
        // With instant compression off, the decoded floats are cached, so later calls return
        // floatValues.
        if (floatValues == null && !instantCompressionEnabled)
            expand();

        // The identity check avoids a call to equals in the common case.
        if (this.geometry == valueGeometry || this.geometry.equals(valueGeometry))
        {
            // This returns the live floatValues array, not a copy. A caller that writes into the
            // result changes this coverage directly. applyPrivateValues then receives that same
            // array and skips the copy.
            if (floatValues != null)
                return floatValues;

            // This decodes into the caller's buffer. An IOException gives all-NaN values instead
            // of propagating.
            try
            {
                read(buffer);
            }
            catch (IOException e)
            {
                Arrays.fill(buffer, Float.NaN);
            }

            return buffer;
        }

        // For another geometry, each target cell takes the nearest source cell, with no distance
        // limit.
        IndexMap indexMap = this.geometry.getClosestDistanceIndexMap(valueGeometry, Double.POSITIVE_INFINITY);
        try
        {
            read(buffer, indexMap);
        }
        catch (IOException e)
        {
            Arrays.fill(buffer, Float.NaN);
        }

        return buffer;
    }

    private void expand()
    {
        assert floatValues == null;
        assert compressedLength != -1;

        // A new array is used, not a thread-local buffer, because it becomes floatValues and
        // outlives this call.
        float[] res = new float[cellCount];

        try
        {
            expand(res, geometry.getThreadLocalTempBuffers().get());
        }
        catch (IOException e)
        {
            // Unreadable data becomes all NaN. Min, max and missings status are not updated to
            // match.
            Arrays.fill(res, Float.NaN);
        }

        this.floatValues = res;
        // The compressed array is released. compressedLength is not reset, so isEmpty stays false
        // and the -1 float-only marker is not set.
        this.compressedValues = null;
    }

    private void updateAutomaticNumberType()
    {
        // A NaN resolution or an all-missing coverage (NaN minValue) is always stored as REAL4.
        if (Float.isNaN(valueResolution) || Float.isNaN(minValue))
        {
            numberType = NumberType.REAL4;
        }
        else
        {
            // The range is counted in resolution steps. Example: min -3, max 100, resolution 0.5
            // give minIntValue -6 and maxIntValue 200. getBestSuitableIntType picks from
            // allowedIntNumberTypes for that range.
            long minIntValue = (long) Math.floor(minValue / valueResolution);
            long maxIntValue = (long) Math.ceil(maxValue / valueResolution);
            numberType = NumberType.getBestSuitableIntType(Arrays.asList(allowedIntNumberTypes), minIntValue, maxIntValue);
            // No allowed integer type fits the range, so the values stay REAL4. valueOffset and
            // missingValue keep their old values, which are not written or used for REAL4.
            if (numberType == null)
            {
                numberType = NumberType.REAL4;
            }
            else
            {
                // requiredOffset is scaled by valueResolution, so valueOffset is in value units.
                valueOffset = numberType.requiredOffset(minIntValue, maxIntValue) * valueResolution;
                missingValue = (int) numberType.getDefaultMissingValue();
            }
        }
    }

    /**
     * Stores the given values, compressed if instant compression is enabled, else as floats.
     *
     */
    private void applyPrivateValues(float[] values, TempBuffers tempBuffers)
    {
        assert values != null;
        assert values.length == cellCount;

        // This must run before compress, which encodes with numberType, valueOffset,
        // valueResolution and missingValue.
        updateAutomaticNumberType();

        if (instantCompressionEnabled)
        {
            this.compressedValues = compress(values, tempBuffers);
            this.compressedLength = compressedValues.length;
            this.resource = null;
            this.resourcePos = -1;
            this.floatValues = null;
        }
        else
        {
            this.compressedValues = null;
            // -1 marks the float-only state. isEmpty, isCompressible, marshall and
            // getMarshalledSize all test for it.
            this.compressedLength = -1;
            this.resource = null;
            this.resourcePos = -1;

            // The array already is floatValues when a caller changed the result of
            // getPrivateValues in place. Copying it onto itself is skipped.
            if (this.floatValues == values)
                return;

            if (this.floatValues == null)
                this.floatValues = new float[values.length];
            System.arraycopy(values, 0, this.floatValues, 0, values.length);
        }
    }

    private void calculateMinMaxMissingValues(float[] values)
    {
        float minVal = Float.POSITIVE_INFINITY;
        float maxVal = Float.NEGATIVE_INFINITY;
        boolean containsNaNs = false;
        for (int i = 0; i < values.length; i++)
        {
            float v = values[i];

            // The fields are assigned only after the loop. A rejected infinity leaves the previous
            // min, max and status unchanged.
            if (v == Float.NEGATIVE_INFINITY)
                throw new IllegalArgumentException("values[" + i + "] = Float.NEGATIVE_INFINITY");
            if (v == Float.POSITIVE_INFINITY)
                throw new IllegalArgumentException("values[" + i + "] = Float.POSITIVE_INFINITY");
            if (Float.isNaN(v))
                containsNaNs = true;
            // Comparisons with NaN are false, so NaN cells never become min or max. Example: {2,
            // NaN, -1} gives min -1, max 2 and SOME_MISSINGS.
            if (v < minVal)
                minVal = v;
            if (v > maxVal)
                maxVal = v;
        }

        // The sentinels survive when no cell is non-NaN, including zero cells. NaN min and max
        // then mean ONLY_MISSINGS.
        if (minVal == Float.POSITIVE_INFINITY)
            minVal = Float.NaN;
        if (maxVal == Float.NEGATIVE_INFINITY)
            maxVal = Float.NaN;

        minValue = minVal;
        maxValue = maxVal;
        if (Float.isNaN(minValue))
            missingsStatus = ONLY_MISSINGS;
        else if (containsNaNs)
            missingsStatus = SOME_MISSINGS;
        else
            missingsStatus = NO_MISSINGS;
    }

// -------------------------------------------------------------------------
// Other methods
// -------------------------------------------------------------------------

    public boolean isInstantCompressionEnabled()
    {
        return instantCompressionEnabled;
    }

    /**
     * Enables/disables instant compression. If <code>mustBeCompressedInstantly == false</code>,
     * then new values will be copied to the <code>floatValues</code> array and nothing new will be compressed.
     * If <code>mustBeCompressedInstantly == true</code> then new values will be compressed.
     * <p/>
     * Enabling compresses the float values that are not compressed yet.
     *
     * @param mustBeCompressedInstantly
     */
    public void setInstantCompressionEnabled(boolean mustBeCompressedInstantly)
    {
        this.instantCompressionEnabled = mustBeCompressedInstantly;
        // Enabling compresses float-only data at once. Disabling leaves compressed data as it is,
        // and it is decoded on the next read.
        if (mustBeCompressedInstantly && compressedLength == -1 && floatValues != null)
            compress();
    }

    @Override
    public String toString()
    {
        // This throws IllegalStateException on an empty coverage, via getMinValue.
        return getMinValue() + " .. " + getMaxValue() + ":" + numberType + ":" + valueResolution + ":" + geometry;
    }

    @SuppressWarnings({"SimplifiableIfStatement"})
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (!(o instanceof Coverage))
            return false;

        Coverage gridCoverage = (Coverage) o;

        if (!geometry.equals(gridCoverage.geometry))
            return false;

        // When both sides hold compressed arrays with the same encoding, the result is decided
        // byte by byte. Decoded values are compared only when the two coverages hold their data in
        // different forms.
        if (compressedValues != null && gridCoverage.compressedValues != null && hasSameEncoding(gridCoverage))
            return Arrays.equals(compressedValues, gridCoverage.compressedValues);

        // The same resource at the same position with the same encoding counts as equal without
        // reading any bytes.
        if (resource != null && gridCoverage.resource != null && hasSameEncoding(gridCoverage))
            return resourcePos == gridCoverage.resourcePos && resource.equals(gridCoverage.resource);

        if (floatValues != null && gridCoverage.floatValues != null)
            return Arrays.equals(floatValues, gridCoverage.floatValues);

        // floats and aFloats are separate buffers, so decoding the other coverage does not
        // overwrite these values. Arrays.equals treats NaN as equal to NaN.
        TempBuffers localStorage = geometry.getThreadLocalTempBuffers().get();
        float[] values = getPrivateValues(geometry, localStorage.floats);
        float[] otherValues = gridCoverage.getPrivateValues(geometry, localStorage.aFloats);

        return Arrays.equals(values, otherValues);
    }

    private boolean hasSameEncoding(Coverage other)
    {
        return numberType.equals(other.numberType) && missingValue == other.missingValue
          && Float.compare(valueOffset, other.valueOffset) == 0
          && Float.compare(valueResolution, other.valueResolution) == 0;
    }

    @Override
    /**
     * Hashes on geometry.
     */
    public int hashCode()
    {
        // Only the geometry is hashed. This matches equals, which requires equal geometries first.
        return geometry.hashCode();
    }

    // -------------------------------------------------------------------------
// New API methods
// -------------------------------------------------------------------------

    @Override
    public Coverage clone()
    {
        Coverage res = new Coverage(this.geometry);

        res.compressedValues = this.compressedValues;
        res.compressedLength = this.compressedLength;
        res.resource = this.resource;
        res.resourcePos = this.resourcePos;
        res.floatValues = this.floatValues == null ? null : this.floatValues.clone();
        res.instantCompressionEnabled = this.instantCompressionEnabled;
        res.minValue = this.minValue;
        res.maxValue = this.maxValue;
        res.missingsStatus = this.missingsStatus;
        res.numberType = this.numberType;
        res.allowedIntNumberTypes = this.allowedIntNumberTypes;
        res.defaultValueResolution = this.defaultValueResolution;
        res.valueResolution = this.valueResolution;
        res.valueOffset = this.valueOffset;
        res.missingValue = this.missingValue;
        res.segmentResource = this.segmentResource;
        res.segmentOffset = this.segmentOffset;
        res.segmentLength = this.segmentLength;

        return res;
    }

    /**
     * Returns number of bytes for marshalling this coverage.
     */
    public long getMarshalledSize()
    {
        // The size is already known, either for the stored array or for the resource slice.
        if (compressedLength != -1)
            return compressedLength;

        // A float-only coverage with instant compression on is compressed here, which changes its
        // state.
        if (compressedValues == null && instantCompressionEnabled)
            compress();

        if (compressedValues != null)
            return compressedValues.length;

        // Otherwise the size is measured by compressing into the temp buffer without storing the
        // result.
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        return compress(tempBuffers);
    }

    /**
     * Returns the number of bytes for marshalling this coverage in its original 32 bits float precision
     */
    public long getUncompressedMarshalledSize()
    {
        // Each cell takes 4 bytes, e.g. 1000 cells give 4000.
        return cellCount * 4;
    }

    /**
     * Sets all values of this grid to the given float value.
     *
     * @param v value
     */
    public void put(float v)
    {
        // A NaN never compares equal, so the all-missing case needs its own check below.
        if (v == minValue && v == maxValue && missingsStatus == NO_MISSINGS)
            return;

        if (Float.isNaN(v) && missingsStatus == ONLY_MISSINGS)
            return;

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        // floatValues is filled in place when present; otherwise the thread-local buffer is used.
        float[] values = (floatValues == null) ? tempBuffers.floats : floatValues;
        Arrays.fill(values, v);

        minValue = v;
        maxValue = v;
        missingsStatus = Float.isNaN(v) ? ONLY_MISSINGS : NO_MISSINGS;
        // A constant fill resets to the default resolution.
        valueResolution = defaultValueResolution;

        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Replaces the data of this coverage by data of the specified coverage.
     *
     * @param a grid values will be used
     */
    public void put(Coverage a)
    {
        // Putting a coverage into itself changes nothing.
        if (this == a)
            return;

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        // a's values are mapped onto this geometry by nearest cell when the geometries differ.
        float[] values = a.getPrivateValues(geometry, tempBuffers.floats);
        calculateMinMaxMissingValues(values);

        // This keeps a's resolution, unlike the math puts, which reset to the default.
        valueResolution = a.valueResolution;

        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Performs a mathematical operation using the specified mathfunction and input grid and sets the result the as my new value.
     *
     * @param mathFunction math function, not <code>null</code>
     * @param a            grid values will be used
     */
    public void put(OneArgFloatMathFunction mathFunction, Coverage a)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);
        // The result is written into this coverage's values, which may be floatValues itself.
        mathFunction.run(values, 0, values.length, aValues, 0, aValues.length);

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;

        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Performs a mathematical operation using the specified mathfunction and float
     * value and sets the result the as my new value. Note an optimization is possible in case a == this,
     * b is an incrementor or multiplier and the number type is int. In that case, a recalculation of offset and resolution
     * is sufficient.
     *
     * @param mathFunction math function, not <code>null</code>
     * @param a            grid values will be used
     * @param b            compared operator
     */
    public void put(TwoArgFloatMathFunction mathFunction, Coverage a, float b)
    {
        // The stored integers remain the same, only the minimum, maximum, offset and resolution change.
        if (a == this && compressedLength != -1 && floatValues == null && numberType.isInteger() &&
          (mathFunction.bIsIncrementor() || mathFunction.bIsMultiplier()))
        {
            float value1 = mathFunction.run(this.minValue, b);
            float value2 = mathFunction.run(this.maxValue, b);
            // A negative multiplier swaps the extremes. For example, min 1 and max 3 times -2 give
            // -2 and -6, so min becomes -6 and max becomes -2.
            this.minValue = Math.min(value1, value2);
            this.maxValue = Math.max(value1, value2);
            // The stored integers are reused, because decoding is linear: putValues(short[])
            // derives minValue as valueOffset + min * factor. Example: offset 10, resolution 0.5,
            // code 4 gives 12. Multiplying by 2 gives offset 20, resolution 1 and 24. Adding 3
            // gives offset 13 and 15.
            this.valueOffset = mathFunction.run(this.valueOffset, b);
            this.valueResolution = (mathFunction.bIsMultiplier()) ? mathFunction.run(this.valueResolution, b) : this.valueResolution;
            return;
        }

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);

        mathFunction.run(values, 0, values.length, aValues, 0, aValues.length, b);

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;

        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Performs a mathematical operation using the specified mathfunction and float
     * value and sets the result the as my new value. Note an optimization is possible in case b == this,
     * a is an incrementor or multiplier and the number type is int. In that case, a recalculation of offset and resolution
     * is sufficient.
     *
     * @param mathFunction math function, not <code>null</code>
     * @param a            compared operator
     * @param b            grid values will be used
     */
    public void put(TwoArgFloatMathFunction mathFunction, float a, Coverage b)
    {
        // This mirrors the other put, with the scalar on the left. compressedLength != -1 is
        // required because a float-only coverage has no stored integers to reinterpret.
        if (b == this && compressedLength != -1 && floatValues == null && numberType.isInteger() &&
          (mathFunction.aIsIncrementor() || mathFunction.aIsMultiplier()))
        {
            float value1 = mathFunction.run(a, this.minValue);
            float value2 = mathFunction.run(a, this.maxValue);
            this.minValue = Math.min(value1, value2);
            this.maxValue = Math.max(value1, value2);
            this.valueOffset = mathFunction.run(a, this.valueOffset);
            this.valueResolution = (mathFunction.aIsMultiplier()) ? mathFunction.run(a, this.valueResolution) : this.valueResolution;
            return;
        }

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        // bFloats keeps b's values apart from this coverage's and from a's buffer.
        float[] bValues = b.getPrivateValues(geometry, tempBuffers.bFloats);

        mathFunction.run(values, 0, values.length, a, bValues, 0, bValues.length);

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;

        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Performs a mathematical operation using the specified mathfunction and the values of coverages
     * <code>a</code> and <code>b</code>. The result is  set the as my new value.
     *
     * @param mathFunction the math function, not <code>null</code>
     * @param a            first input coverage, not <code>null</code>
     * @param b            second input coverage, not <code>null</code>
     */
    public void put(TwoArgFloatMathFunction mathFunction, Coverage a, Coverage b)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);
        float[] bValues = b.getPrivateValues(geometry, tempBuffers.bFloats);

        mathFunction.run(values, 0, values.length, aValues, 0, aValues.length, bValues, 0, bValues.length);

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;

        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Creates a new {@code Coverage} instance and uses the specified mathfunction to calculate the values
     * from the values of <code>a</code>.
     *
     * @param mathFunction math function, not <code>null</code>
     * @param a            grid values will be used
     */
    public Coverage create(OneArgFloatMathFunction mathFunction, Coverage a)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] values = new float[cellCount];
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);

        mathFunction.run(values, 0, cellCount, aValues, 0, cellCount);

        return create(values);
    }

    /**
     * Creates a new {@code Coverage} instance and uses the specified mathfunction and float
     * value to calculate the values.
     * Note an optimization is possible in case a == this,
     * b is an incrementor or multiplier and the number type is int. In that case, a recalculation of offset and resolution
     * is sufficient.
     *
     * @param mathFunction math function, not <code>null</code>
     * @param a            grid values will be used
     * @param b            compared operator
     */
    public Coverage create(TwoArgFloatMathFunction mathFunction, Coverage a, float b)
    {
        // The compressed integers are shared, only the minimum, maximum, offset and resolution change.
        if (a == this && compressedLength != -1 && (compressedValues != null || resource != null) && numberType.isInteger() &&
          (mathFunction.bIsIncrementor() || mathFunction.bIsMultiplier()))
        {
            // The result shares the compressed array or resource of this coverage. This class only
            // ever replaces a compressed array and never writes into one.
            Coverage res = new Coverage(this.geometry);

            // also set default factor and allowedNumberTypes.
            res.defaultValueResolution = this.defaultValueResolution;
            res.allowedIntNumberTypes = this.allowedIntNumberTypes;

            float value1 = mathFunction.run(this.minValue, b);
            float value2 = mathFunction.run(this.maxValue, b);
            res.minValue = Math.min(value1, value2);
            res.maxValue = Math.max(value1, value2);
            res.numberType = this.numberType;
            res.valueOffset = mathFunction.run(this.valueOffset, b);
            res.valueResolution = (mathFunction.bIsMultiplier()) ? mathFunction.run(this.valueResolution, b) : this.valueResolution;
            res.missingValue = this.missingValue;
            res.compressedValues = this.compressedValues;
            res.compressedLength = this.compressedLength;
            res.resource = this.resource;
            res.resourcePos = this.resourcePos;
            return res;
        }

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);

        // tempBuffers.floats holds the result only briefly. create compresses it at once, so the
        // new coverage keeps no reference to it.
        mathFunction.run(tempBuffers.floats, 0, cellCount, aValues, 0, cellCount, b);

        return create(tempBuffers.floats);
    }

    /**
     * Creates a new {@code Coverage} instance and uses the specified mathfunction and float
     * value to calculate the values.
     * <p/>
     * Note an optimization is possible in case b == this,
     * a is an incrementor or multiplier and the number type is int. In that case, a recalculation of offset and resolution
     * is sufficient.
     *
     * @param mathFunction math function, not <code>null</code>
     * @param a            compared operator
     * @param b            grid values will be used
     */
    public Coverage create(TwoArgFloatMathFunction mathFunction, float a, Coverage b)
    {
        if (b == this && compressedLength != -1 && (compressedValues != null || resource != null) && numberType.isInteger() &&
          (mathFunction.aIsIncrementor() || mathFunction.aIsMultiplier()))
        {
            Coverage res = new Coverage(this.geometry);

            // also set default factor and allowedNumberTypes.
            res.defaultValueResolution = this.defaultValueResolution;
            res.allowedIntNumberTypes = this.allowedIntNumberTypes;

            float value1 = mathFunction.run(a, this.minValue);
            float value2 = mathFunction.run(a, this.maxValue);
            res.minValue = Math.min(value1, value2);
            res.maxValue = Math.max(value1, value2);
            res.numberType = this.numberType;
            res.valueOffset = mathFunction.run(a, this.valueOffset);
            res.valueResolution = (mathFunction.aIsMultiplier()) ? mathFunction.run(a, this.valueResolution) : valueResolution;
            res.missingValue = this.missingValue;
            res.compressedValues = this.compressedValues;
            res.compressedLength = this.compressedLength;
            res.resource = this.resource;
            res.resourcePos = this.resourcePos;
            return res;
        }

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] bValues = b.getPrivateValues(geometry, tempBuffers.bFloats);

        mathFunction.run(tempBuffers.floats, 0, cellCount, a, bValues, 0, cellCount);

        return create(tempBuffers.floats);
    }

    /**
     * Creates a new Coverage loaded with calculations defined by the combination of function (math function)
     * and both Coverage values.
     *
     * @return Return a coverage with the computed floats according to the mathFunction.
     */
    public Coverage create(TwoArgFloatMathFunction mathFunction, Coverage a, Coverage b)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);
        float[] bValues = b.getPrivateValues(geometry, tempBuffers.bFloats);

        mathFunction.run(tempBuffers.floats, 0, cellCount, aValues, 0, cellCount, bValues, 0, cellCount);

        return create(tempBuffers.floats);
    }

    /**
     * Replaces the data of this coverage by data of the 'old values + specified coverage's values'.
     * The functions do not have to be monotonically increasing
     *
     * @param mathFunction any math function
     * @param a            grid values will be used
     */
    public void increment(OneArgFloatMathFunction mathFunction, Coverage a)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);
        mathFunction.run(tempBuffers.cFloats, 0, cellCount, aValues, 0, cellCount);

        // Example: current 5 and f(a) = 2 give 7. A NaN on either side gives NaN.
        for (int i = 0; i < aValues.length; i++)
            values[i] += tempBuffers.cFloats[i];

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;
        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Replaces the data of this coverage by data of the 'old values + specified coverage's values'.
     * The functions do not have to be monotonically increasing
     *
     * @param mathFunction any math function
     * @param a            grid values will be used
     * @param b            compared operator
     */
    public void increment(TwoArgFloatMathFunction mathFunction, Coverage a, float b)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);
        mathFunction.run(tempBuffers.cFloats, 0, cellCount, aValues, 0, cellCount, b);

        for (int i = 0; i < aValues.length; i++)
            values[i] += tempBuffers.cFloats[i];

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;
        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Replaces the data of this coverage by data of the 'old values + specified coverage's values'.
     * The functions do not have to be monotonically increasing
     *
     * @param mathFunction any math function
     * @param a            compared operator
     * @param b            grid values will be used
     */
    public void increment(TwoArgFloatMathFunction mathFunction, float a, Coverage b)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        float[] bValues = b.getPrivateValues(geometry, tempBuffers.bFloats);
        mathFunction.run(tempBuffers.cFloats, 0, cellCount, a, bValues, 0, cellCount);

        for (int i = 0; i < bValues.length; i++)
            values[i] += tempBuffers.cFloats[i];

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;
        applyPrivateValues(values, tempBuffers);
    }

    /**
     * Replaces the data of this coverage by data of the 'old values + specified coverage's values'.
     * The functions do not have to be monotonically increasing
     *
     * @param mathFunction any math function
     * @param a            grid values will be used
     * @param b            grid values will be used
     */
    public void increment(TwoArgFloatMathFunction mathFunction, Coverage a, Coverage b)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();

        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        float[] aValues = a.getPrivateValues(geometry, tempBuffers.aFloats);
        float[] bValues = b.getPrivateValues(geometry, tempBuffers.bFloats);
        mathFunction.run(tempBuffers.cFloats, 0, cellCount, aValues, 0, cellCount, bValues, 0, cellCount);

        for (int i = 0; i < bValues.length; i++)
            values[i] += tempBuffers.cFloats[i];

        calculateMinMaxMissingValues(values);

        valueResolution = defaultValueResolution;
        applyPrivateValues(values, tempBuffers);
    }

    public float getStatisticValue(StatisticFunction statisticFunction)
    {
        // MIN and MAX come from the stored fields without decoding. They are NaN when all values
        // are missing.
        if (statisticFunction == StatisticFunctions.MIN)
            return minValue;

        if (statisticFunction == StatisticFunctions.MAX)
            return maxValue;

        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        ArraySegmentIterator valuesIter = ArraySegmentIteratorUtils.createSingleSegmentIterator(0, values.length);

        return statisticFunction.calc(values, valuesIter);
    }

    public float getValueOffset()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        return valueOffset;
    }

    public int getMissingValue()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        return missingValue;
    }

    /**
     * Returns <code>true</code> if coverage can be recompressed with specified <code>valueResolution</code>:
     *
     * <li> Values that were never compressed (compressedLength == -1) can always be compressed </li>
     * <li> Not recompressable with resolution <code>Float.NaN</code> </li>
     * <li> Not recompressable if all values are missing </li>
     * <li> Recompressable if the current resolution is <code>Float.NaN</code> </li>
     * <li> Else only recompressable with a coarser resolution </li>
     */
    public boolean isCompressible(float valueResolution)
    {
        if (compressedLength == -1) // was never compressed
            return true;

        if (Float.isNaN(valueResolution))
            return false;

        if (missingsStatus == ONLY_MISSINGS)
            return false;

        if (Float.isNaN(this.valueResolution))
            return true;

        return (valueResolution > this.valueResolution);
    }

    /**
     * Float accuracy.
     * <i>This value can be NaN.</i>
     *
     * @return float valueResolution
     */
    public float getValueResolution()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        return valueResolution;
    }

    public float getDefaultValueResolution()
    {
        return defaultValueResolution;
    }

    public void setDefaultValueResolution(float newDefaultValueResolution)
    {
        this.defaultValueResolution = newDefaultValueResolution;
    }

    public float getCompressionRatio()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        // Example: a marshalled size of 1000 bytes for 1000 cells gives 1000 / 4000 = 0.25.
        return (float) getMarshalledSize() / (cellCount * NumberType.REAL4.getSize());
    }

    public NumberType getNumberType()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        return numberType;
    }

    public boolean isCompletelyMissing()
    {
        if (isEmpty())
            throw new IllegalStateException("first call putValues()");

        return Float.isNaN(minValue);
    }

    /* gridcoverage is empty if there is both no compressed data and no float values */
    public boolean isEmpty()
    {
        // In the float-only state compressedLength is -1 and floatValues holds the data. In the
        // compressed state compressedValues or resource holds compressedLength bytes, and
        // floatValues may be cached next to it.
        return (floatValues == null && compressedLength == -1);
    }

    private Coverage create(float[] values)
    {
        Coverage res = new Coverage(this.geometry);
        // The new coverage keeps the defaults of its constructor, including instant compression
        // on. putValues therefore compresses from the given array and keeps no reference to it.
        res.defaultValueResolution = this.defaultValueResolution;
        res.allowedIntNumberTypes = this.allowedIntNumberTypes;
        res.putValues(values);
        return res;
    }

    public Coverage create(Geometry geometry, IndexMap indexMap)
    {
        if (geometry == null)
            throw new IllegalArgumentException("geometry == null");
        if (indexMap == null)
            throw new IllegalArgumentException("indexMap == null");
        if (indexMap.getMaxSrcIndex() >= this.geometry.getCellCount())
            throw new IllegalArgumentException("indexMap.getMaxSrcIndex() >= this.geometry.getCellCount()");
        if (indexMap.getMaxDstIndex() >= geometry.getCellCount())
            throw new IllegalArgumentException("indexMap.getMaxDstIndex() >= geometry.getCellCount()");

        // The target geometry's buffers are used, since they are sized for its cell count.
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] values = tempBuffers.floats;

        try
        {
            read(values, indexMap);
        }
        catch (IOException e)
        {
            Arrays.fill(values, Float.NaN);
        }

        // The new coverage's defaultValueResolution is NaN, so these values are stored as REAL4.
        return new Coverage(geometry, values);
    }

    public IndexedList<String> getLabels()
    {
        return geometry.getLabels();
    }

    public void fill(float v)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        // putValues copies or compresses these values, so the thread-local buffer is not retained.
        float[] values = tempBuffers.aFloats;
        Arrays.fill(values, v);
        putValues(values, this.defaultValueResolution);
    }


    public void replace(float[] oldValues, float newValue)
    {
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        float[] values = getPrivateValues(geometry, tempBuffers.floats);
        FloatArrayUtils.replace(values, oldValues, newValue);
        calculateMinMaxMissingValues(values);
        // replace keeps the current valueResolution, unlike the math operations.
        applyPrivateValues(values, tempBuffers);
    }

// -------------------------------------------------------------------------
// Static marshalling methods
// -------------------------------------------------------------------------

    public static Coverage unmarshall(DataInput in, Coverage previousGridCoverage,
                                      Geometry defaultGeometryDefinition) throws IOException
    {
        return unmarshall(in, null, null, previousGridCoverage, defaultGeometryDefinition);
    }

    /**
     * Unmarshal the {@link Coverage}.
     *
     * @param in              the {@link DataInput} reader
     * @param filePointer     the pointer to the location in the resource
     * @param resource        the resource
     * @param previousCov     a previous coverage to be used for reference, <code>null</code> allowed
     * @param defaultGeometry a reference geometry to be used, <code>null</code> allowed
     * @return the unmarshalled coverage
     * @throws IOException
     */
    public static Coverage unmarshall(DataInput in, FilePointer filePointer, Resource resource,
                                      Coverage previousCov, Geometry defaultGeometry) throws IOException
    {
        String tag = in.readUTF();
        String version = in.readUTF();

        // The tag selects the reader. Only "Coverage" is read by this class; the other known tags
        // go to ObsoleteCoverageFormats.
        if (tag.equals("Coverage"))
            return unmarshall(version, in, previousCov, defaultGeometry);
        if (tag.equals("GridCoverage"))
            return ObsoleteCoverageFormats.unmarshallGridCoverage(version, in, filePointer, resource, previousCov, defaultGeometry);
        if (tag.equals("FloatGrid"))
            return ObsoleteCoverageFormats.unmarshallFloatGrid(version, in, previousCov, defaultGeometry);
        if (tag.equals("ShortGrid"))
            return ObsoleteCoverageFormats.unmarshallShortGrid(version, in, previousCov, defaultGeometry);
        if (tag.equals("LongitudinalProfile"))
            return ObsoleteCoverageFormats.unmarshallLongitudinalProfile(version, in, previousCov, defaultGeometry);
        // Polygon streams are recognised but always rejected.
        if (tag.equals("Polygon"))
            throw new IOException("Obsolete Format:Polygon");

        throw new IOException("Illegal format; Coverage / GridCoverage / FloatGrid / ShortGrid / LongitudinalProfile tag missing;"
          + tag);
    }

    private static Coverage unmarshall(String version, DataInput in, Coverage previousCov, Geometry defaultGeometry) throws IOException
    {
        if (!version.equals("1.0"))
            throw new IOException("Illegal format; Unknown version format;" + version);

        Geometry geometry = unmarshallGeometry(in, defaultGeometry, previousCov);
        assert geometry != null;

        // The cell count in the stream must match the resolved geometry.
        int cellCount = in.readInt();
        if (cellCount != geometry.getCellCount())
            throw new IOException("cellCount != geometry.getCellCount()");

        float minValue = in.readFloat();
        float maxValue = in.readFloat();
        // This byte is passed on unchecked. The constructor accepts only 0, 2 or 3 and throws
        // IllegalArgumentException otherwise.
        int missingsStatus = in.readByte();
        if (Float.isNaN(minValue) ^ Float.isNaN(maxValue))
            throw new IOException("Float.isNaN(minValue) ^ Float.isNaN(maxValue)");

        int numberTypeIntId = in.readByte();
        NumberType numberType = NumberType.getByIntId(numberTypeIntId);

        if (numberType == null)
            throw new IOException("Unknown number type " + numberTypeIntId);

        int missingValue;
        float valueResolution;
        float valueOffset;

        if (numberType.isInteger())
        {
            missingValue = in.readInt();
            valueResolution = in.readFloat();
            valueOffset = in.readFloat();
        }
        else
        {
            // Real types carry no encoding parameters in the stream, so fixed defaults are used.
            missingValue = Integer.MIN_VALUE;
            valueResolution = Float.NaN;
            valueOffset = Float.NaN;
        }

        byte[] compressedBytes = unmarshallCompressedBytes(in, geometry, numberType);

        return new Coverage(geometry, compressedBytes, minValue, maxValue,
          missingsStatus, numberType, valueResolution, valueOffset, missingValue);
    }

    private static Geometry unmarshallGeometry(DataInput in, Geometry defaultGeometry, Coverage previousCoverage)
      throws IOException
    {
        // The byte values 0, 1 and 2 are DEFAULT_GEOMETRY, PREVIOUS_GEOMETRY and
        // MARSHALLED_GEOMETRY.
        int geometrySource = in.readByte();

        switch (geometrySource)
        {
        case DEFAULT_GEOMETRY:
            if (defaultGeometry == null)
                throw new IOException("Default geometry should be specfied");

            return defaultGeometry;
        case PREVIOUS_GEOMETRY:
            if (previousCoverage == null)
                throw new IOException("Previous coverage should be specified");

            return previousCoverage.getGeometry();
        case MARSHALLED_GEOMETRY:

            String typeName = in.readUTF();
            GeometryType geometryType = GeometryType.get(typeName);
            if (geometryType == null)
                throw new IOException("Unknown geometry type " + typeName);

            return geometryType.getUnmarshaller().unmarshall(in);
        }

        throw new IOException("Unknown geometry source " + geometrySource);
    }

    private static byte[] unmarshallCompressedBytes(DataInput in, Geometry geometry, NumberType numberType)
      throws IOException
    {
        int bufferSize = in.readInt();
        // A negative length is rejected before any allocation.
        if (bufferSize < 0)
            throw new IOException("bufferSize < 0");
        // compressed data never exceeds the compression buffer of the geometry
        TempBuffers tempBuffers = geometry.getThreadLocalTempBuffers().get();
        if (bufferSize > tempBuffers.compressed.length)
            throw new IOException("bufferSize > compressed buffer length");
        byte[] newValues = new byte[bufferSize];
        // readFully throws EOFException when the stream ends early.
        in.readFully(newValues);

        try
        {
            // the expanded size should match the cell count of the geometry
            int byteSize = CompressUtils.getUncompressedSize(newValues, 0, newValues.length);
            if (byteSize != geometry.getCellCount() * numberType.getSize())
                throw new IOException("byteSize != cellCount * numberType.getSize()");
        }
        catch (DataFormatException e)
        {
            throw new IOException(e.getMessage());
        }

        return newValues;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public int getObsoleteProfileSize()
    {
        return obsoleteProfileSize;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setObsoleteProfileSize(int obsoleteProfileSize)
    {
        this.obsoleteProfileSize = obsoleteProfileSize;
    }

    // (used by grid display z and sigma layers, coverage differences): coverages whose values come
    // from a bytes segment resource, which stores them or computes them when read

    private BytesSegmentResource segmentResource = null;
    private int segmentOffset = 0;
    private int segmentLength = 0;

    /**
     * The values, in cells.
     */
    public interface Values
    {
        int size();
    }

    /**
     * A coverage whose values are read from segmentLength bytes at segmentOffset of the resource
     * (or computed by it, for a float resource) every time they are read.
     */
    public Coverage(Geometry geometry, BytesSegmentResource segmentResource, int segmentOffset, int segmentLength, int valueCount,
                    float minValue, float maxValue, int missingsStatus, NumberType numberType, float valueResolution, float valueOffset, int missingValue)
    {
        this(geometry);
        if (segmentResource == null)
            throw new IllegalArgumentException("segmentResource == null");
        if (valueCount != cellCount)
            throw new IllegalArgumentException("valueCount " + valueCount + " != cellCount " + cellCount);
        this.segmentResource = segmentResource;
        this.segmentOffset = segmentOffset;
        this.segmentLength = segmentLength;
        this.compressedLength = segmentLength;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.missingsStatus = missingsStatus;
        this.numberType = numberType;
        this.valueResolution = valueResolution;
        this.valueOffset = valueOffset;
        this.missingValue = missingValue;
        // the values change with the resource, so they are never cached
        this.instantCompressionEnabled = true;
    }

    /**
     * The resource the values come from; null when the coverage holds its values itself or reads
     * them from a plain resource.
     */
    public BytesSegmentResource getResource()
    {
        return segmentResource;
    }

    public Values getValues()
    {
        return () -> cellCount;
    }

    /**
     * True when reading the values still needs (blocking) loading by the resource.
     */
    public boolean isLoadRequired()
    {
        return segmentResource != null && segmentResource.isLoadRequired(segmentOffset, segmentLength);
    }

    /**
     * Fills buffer with the values. Non-blocking, false is returned (and nothing read) when the
     * resource must load data first; a resource that fails gives missing values.
     */
    public boolean read(float[] buffer, boolean nonBlocking) throws IOException
    {
        // The buffer may be longer than the cell count (a reused scratch buffer); only the first
        // cellCount values are written.
        if (buffer.length < cellCount)
            throw new IllegalArgumentException("buffer.length < cellCount");
        if (buffer.length != cellCount)
        {
            float[] values = new float[cellCount];
            if (!read(values, nonBlocking)) return false;
            System.arraycopy(values, 0, buffer, 0, cellCount);
            return true;
        }
        if (segmentResource == null)
        {
            read(buffer);
            return true;
        }
        if (segmentResource.isFloatResource())
            return segmentResource.readFloats(buffer, nonBlocking);
        BytesSegment segment = nonBlocking ? segmentResource.getSegmentNonBlocking(segmentOffset, segmentLength)
                : segmentResource.getSegment(segmentOffset, segmentLength);
        if (segment == BytesSegment.NONE)
            return false;
        if (segment == null)
        {
            Arrays.fill(buffer, Float.NaN);
            return true;
        }
        byte[] bytes = segment.bytes;
        int pos = segment.pos;
        if (segment.length >= 2 && bytes[pos] == 0)
        {
            // stored: a zero, the value size in bytes (4) and the big endian floats
            int valueSize = bytes[pos + 1];
            if (valueSize != Float.BYTES)
                throw new IOException("Unsupported value size " + valueSize);
            java.nio.ByteBuffer.wrap(bytes, pos + 2, cellCount * Float.BYTES).order(java.nio.ByteOrder.BIG_ENDIAN).asFloatBuffer().get(buffer, 0, cellCount);
            return true;
        }
        try
        {
            CompressUtils.expand(bytes, pos, segment.length, buffer, 0, cellCount, new byte[cellCount * Float.BYTES]);
        }
        catch (DataFormatException e)
        {
            IOException ioException = new IOException(e.getMessage());
            ioException.initCause(e);
            throw ioException;
        }
        return true;
    }
}
