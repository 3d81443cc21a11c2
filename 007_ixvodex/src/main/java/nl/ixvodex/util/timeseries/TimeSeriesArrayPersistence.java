/*
 * Reads and writes a versioned binary record for time series arrays: a tag string, a version
 * string, an optionals bitmask from version 10 on (or a compressed flag in versions 2 to 9), the
 * value count, the time step, the times, and then per-column sections such as flags, sources,
 * strings, properties, ranges, scalars, coverages, rating curves and floats. Every reader takes a
 * DataInput, a FilePointer and a ByteArrayResource. When the resource is null, bytes come from the
 * DataInput. When it is set, values are decoded in place from the resource's byte array at
 * positions the FilePointer hands out as it advances. On the write side, getOptionals builds the
 * bitmask, marshallVersion writes the lowest version string that can hold it, and
 * isOptionalWritten tells both sides which sections follow. Compression output and scratch space
 * come from per-thread reusable buffers.
 */
package nl.ixvodex.util.timeseries;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.DataFormatException;

import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayResource;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompressUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NumberType;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.PropertyUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.FilePointer;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.ratingcurve.RatingCurveType;
import nl.ixvodex.util.scalars.ScalarMap;

/**
 * Holder of static helpers only; the private constructor keeps it from being instantiated.
 */
final class TimeSeriesArrayPersistence {
    private TimeSeriesArrayPersistence() {
    }

    /**
     * Stored in writeUTF form, a two-byte length and then the bytes; readers accept either this
     * long tag or the short one below.
     */
    private static final byte[] TAG = "TimeSeriesArray".getBytes(StandardCharsets.UTF_8);
    private static final byte[] SMALL_TAG = "TSA".getBytes(StandardCharsets.UTF_8);

    /**
     * Version payloads that parseVersion maps to the integers 1 to 11; the integer then drives
     * every version-dependent branch in this class.
     */
    private static final byte[] VERSION_11 = "11.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_10 = "10.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_9 = "9.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_8 = "8.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_7 = "7.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_6 = "6.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_5 = "5.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_4 = "4.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_3 = "3.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_2 = "2.0".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VERSION_1 = "1.0".getBytes(StandardCharsets.UTF_8);

    /**
     * Checks the first bytes of a buffer without throwing: a big-endian unsigned short length and
     * then the tag bytes. For example, a short-tag stream starts with 0x00 0x03 followed by the
     * three letters, so tagLen is 3 and three bytes are compared from offset 2.
     */
    static boolean isTimeSeriesArrayStream(byte[] bytes) {
        if (bytes.length < 2) return false;
        final int tagLen = BinaryUtils.getUnsignedShort(bytes, 0);
        // Guards against truncated or unrelated input whose length prefix points beyond the array,
        // so the compares below stay in bounds.
        if (tagLen + 2 > bytes.length) return false;
        if (ByteArrayUtils.equals(bytes, 2, tagLen, SMALL_TAG, 0, SMALL_TAG.length)) return true;
        if (ByteArrayUtils.equals(bytes, 2, tagLen, TAG, 0, TAG.length)) return true;
        return false;
    }

    //region TSA specification
    /*
        Global constants
        String TAG, "TimeSeriesArray"
        String SMALL_TAG, "TSA"

        Version history of persistence format
        ------------------------------------------------
        "1.0": no compressed flag
        "5.0": value sources, flag sources, out of detection range flags, comments
        "6.0": states
        "7.0": users
        "8.0": properties
        "9.0": flag source columns
        "10.0": optionals record, ranges
        "11.0": times not rounded on the second
    */

    //region TSA optional constants
    /**
     * Optional: If present, the data is compressed.
     */
    final static short COMPRESSED = 0x01;

    /**
     * Optional: The time step is stored. If not present, the time step must be given as the 'timeStep' argument in the read methods.
     */
    final static short TIME_STEP = 0x02;

    /**
     * Optional: If present, the value source bytes are stored.
     */
    final static short VALUE_SOURCES = 0x04;

    /**
     * Optional: If present, the flag source bytes are stored.
     */
    final static short FLAG_SOURCES = 0x08;

    /**
     * Optional: If present, the flag source column bytes are stored.
     */
    final static short FLAG_SOURCE_COLUMNS = 0x10;

    /**
     * Optional: If present, the State bytes are stored.
     */
    final static short STATES = 0x20;

    /**
     * Optional: If present, the out of detection range flags are stored.
     */
    final static short OUT_OF_DETECTION = 0x40;

    /**
     * Optional: If present, the Comment byte array is stored.
     */
    final static short COMMENTS = 0x80;

    /**
     * Optional: If present, the User byte array is stored.
     */
    final static short USERS = 0x100;

    /**
     * Optional: If present, the properties record is stored.
     */
    final static short PROPERTIES = 0x200;

    /**
     * Optional: If present, the relative time ranges record is stored.
     */
    final static short RANGES = 0x400;

    /**
     * Optional: If present, the stored times are not rounded on the second.
     */
    final static short TIMES_NOT_ROUNDED_ON_THE_SECOND = 0x800;
    //endregion

    //region Optional properties retrievals
    /**
     * Assumes all pointers are at the start of the record.
     */
    static boolean readCompressedFlag(DataInput dataInput, FilePointer fp, ByteArrayResource bar, int version, short optionals) throws IOException {
        // Version 1 has no compressed flag at all. From version 10 the flag is a bit in the
        // optionals short read earlier. Versions 2 to 9 store it as one boolean byte at this
        // point.
        if (version == 1) return false;
        if (version >= 10) return (optionals & COMPRESSED) != 0;
        return readBoolean(dataInput, fp, bar);
    }

    /**
     * Reads the leading UTF string and accepts either tag. pos is the offset of its length prefix.
     * In resource mode that is the pointer position inside the resource bytes. With no pointer it
     * is 0, which matches the fresh array readUTFBytes builds with the prefix at index 0.
     */
    static void checkTag(DataInput di, FilePointer fp, ByteArrayResource bar) throws IOException {
        final int pos = getPos(fp);
        final byte[] bytes = readUTFBytes(di, fp, bar);
        final int dataLen = BinaryUtils.getUnsignedShort(bytes, pos);
        final int dataPos = pos + 2;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, SMALL_TAG, 0, SMALL_TAG.length)) return;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, TAG, 0, TAG.length)) return;
        // The message carries the text actually found, so a wrong file can be identified from the
        // exception.
        throw new IOException("Illegal format; TimeSeriesArray tag missing;" +
                new String(bytes, dataPos, dataLen, StandardCharsets.UTF_8));
    }

    /**
     * Decodes the version string that follows the tag, using the same prefix handling as checkTag,
     * and returns its integer form.
     */
    static int parseVersion(DataInput di, FilePointer fp, ByteArrayResource bar) throws IOException {
        final int pos = getPos(fp);
        final byte[] bytes = readUTFBytes(di, fp, bar);
        final int dataLen = BinaryUtils.getUnsignedShort(bytes, pos);
        final int dataPos = pos + 2;

        // Checked from the highest version down, and the first match returns.
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_11, 0, VERSION_10.length)) return 11;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_10, 0, VERSION_10.length)) return 10;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_9, 0, VERSION_9.length)) return 9;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_8, 0, VERSION_8.length)) return 8;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_7, 0, VERSION_7.length)) return 7;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_6, 0, VERSION_6.length)) return 6;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_5, 0, VERSION_5.length)) return 5;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_4, 0, VERSION_4.length)) return 4;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_3, 0, VERSION_3.length)) return 3;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_2, 0, VERSION_2.length)) return 2;
        if (ByteArrayUtils.equals(bytes, dataPos, dataLen, VERSION_1, 0, VERSION_1.length)) return 1;
        // Any other version text is rejected, so a newer or damaged format fails here rather than
        // being decoded under the wrong layout.
        throw new IOException("Illegal format; Unknown version format;" +
                new String(bytes, dataPos, dataLen, StandardCharsets.UTF_8));
    }

    /**
     * Assumes all pointers are at the start of the time step record.
     *
     * @param timeStep If timeStep not marshalled this field may not be <code>null</code>
     * @throws IOException In case the time step is missing, unknown or does not match the given time step
     */
    static TimeStep parseTimeStep(TimeStep timeStep, DataInput dataInput, FilePointer fp,
                                  ByteArrayResource bar, int version, short optionals) throws IOException {
        // Read timeStepTypeId
        final int timeStepTypeId = version >= 10 && (optionals & TIME_STEP) == 0
                ? -1 : readInt(dataInput, fp, bar);

        // If not marshalled return the given time step
        if (timeStepTypeId == -1) {
            // -1 is used for version 10+ records without the TIME_STEP bit, and a stored id of -1
            // takes the same path. Either way the caller's step is the only source, so null is an
            // error.
            if (timeStep == null)
                throw new IOException("Time step is missing, when not marshalled time step should be passed as argument");
            // Nothing more is read, so the pointers stay at the start of the times record.
            return timeStep;
        }

        // Get time step type, error if not found
        final TimeStepType timeStepType = TimeStepType.getByIntId(timeStepTypeId);
        // An id that TimeStepType does not know cannot be unmarshalled, so it is reported as a
        // format error.
        if (timeStepType == null)
            throw new IOException("Illegal format; Unknown time step type int id;" + timeStepTypeId);

        // Check whether marshalled TimeStepType matches the given time step
        if (timeStep != null && timeStep.getType() != timeStepType)
            throw new IOException("Illegal format;  Expected time step " + timeStep.getType() + " found time step " + timeStepType);

        // Check if time step may be constant
        final boolean skipTimeStep = timeStepType == TimeStepType.SIMPLE_EQUIDISTANT && timeStep != null;
        // For a simple equidistant step the caller's instance is kept; its type was already
        // checked to match above.
        if (skipTimeStep) {
            // Two 8-byte values make up the stored simple equidistant step; skipping them leaves
            // the stream at the times record.
            dataInput.skipBytes(2 * 8); // Skip the marshalled simple equidistant time step
            return timeStep;
        }

        // Unmarshall time step
        final TimeStep marshalledTimeStep = timeStepType.getUnmarshaller().unmarshal(dataInput);

        // Return marshalled or provided time step
        if (timeStep == null) return marshalledTimeStep;

        // Time steps must have the same maximum step
        assert timeStep.getMaximumStepMillis() == marshalledTimeStep.getMaximumStepMillis();

        // The caller's step wins over the stored one. The stored one was still unmarshalled so the
        // stream advances past it, and its maximum step is compared only when assertions are
        // enabled.
        return timeStep;
    }

    /**
     * Reads one marker byte from the DataInput. 100 means the full array follows, 0 clears the
     * entries, and any other value fills them. For example, marker 3 with size 5 sets flags[0..4]
     * to 3. Only the first size entries are touched.
     */
    static void readFlags(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                          boolean compressed, byte[] flags, int size) throws IOException {
        final byte constantFlags = dataInput.readByte();
        if (constantFlags == 100) { // 100 means not constant, array stored
            readBytes(dataInput, fp, bar, compressed, flags, size);
        } else if (constantFlags == 0)
            ByteArrayUtils.clear(flags, 0, size);
        else
            Arrays.fill(flags, 0, size, constantFlags);
    }

    /**
     * Marker semantics: 0 returns null and drops any array the caller passed; 99 means the array
     * is stored; any other value fills from version 9 on. The caller's array is reused only when
     * its length equals arraySize.
     */
    static byte[] readSources(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                              boolean compressed, byte[] sources, int size, int arraySize, int minorVersion)
            throws IOException {
        final byte constantSourceInt = dataInput.readByte();

        if (constantSourceInt == 0) return null; // No elements

        if (sources == null || sources.length != arraySize)
            sources = new byte[arraySize];

        // Before version 9 the array is stored after every non-zero marker. From version 9, a
        // constant such as 7 costs only the marker byte.
        if (minorVersion < 9 || constantSourceInt == 99) // 99 means not constant, array stored
            readBytes(dataInput, fp, bar, compressed, sources, size);
        else
            Arrays.fill(sources, 0, size, constantSourceInt);
        return sources;
    }

    /**
     * The column count is one unsigned byte (0 to 255) followed by one sources section per column.
     * Existing columns are offered for reuse by index, so flagSources must be non-null even when
     * it is shorter than count.
     */
    static byte[][] readFlagSourceColumns(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                                          boolean compressed, byte[][] flagSources, int size, int arraySize, int minorVersion)
            throws IOException {
        final int count = dataInput.readByte() & 0xff;
        // An empty array rather than null when no columns were written.
        if (count == 0) return Clasz.byteArrays.emptyArray();

        final byte[][] allSources = new byte[count][];
        for (int i = 0; i < allSources.length; i++) {
            // Columns beyond the caller's array get null here, which makes readSources allocate.
            final byte[] src = i < flagSources.length ? flagSources[i] : null;
            // Any column may come back null when its marker was 0.
            allSources[i] = readSources(dataInput, fp, bar, compressed, src, size, arraySize, minorVersion);
        }

        return allSources;
    }

    /**
     * Allocates arraySize bytes but fills only the first size, so arraySize must be at least size.
     * The rest stays zero as spare capacity.
     */
    static byte[] readBytes(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                            boolean compressed, int size, int arraySize) throws IOException {
        final byte[] buffer = new byte[arraySize];
        readBytes(dataInput, fp, bar, compressed, buffer, size);
        return buffer;
    }

    private static void readBytes(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                                  boolean compressed, byte[] buffer, int size) throws IOException {
        // Uncompressed data is exactly size raw bytes with no length prefix, mirroring
        // marshallBytes.
        if (!compressed) {
            dataInput.readFully(buffer, 0, size);
            return;
        }
        // Compressed data is an int byte count followed by that many compressed bytes.
        final int compSize = readInt(dataInput, fp, bar);
        // Offset of the compressed bytes in the array getBytes returns. In resource mode that
        // array is the whole resource; with no pointer it is a fresh array starting at 0.
        final int compPos = getPos(fp);
        final byte[] compressed0 = getBytes(dataInput, fp, bar, compSize);
        try {
            CompressUtils.expand(compressed0, compPos, compSize, buffer, 0, size);
        } catch (DataFormatException dfe) {
            // Wrapped so callers deal with a single IOException type.
            throw new IOException(dfe.getMessage(), dfe);
        }
    }

    /**
     * Same contract as the byte variant: arraySize ints are allocated and the first size are
     * filled.
     */
    static int[] readInts(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                          boolean compressed, int size, int arraySize) throws IOException {
        final int[] buffer = new int[arraySize];
        readInts(dataInput, fp, bar, compressed, buffer, size);
        return buffer;
    }

    private static void readInts(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                                 boolean compressed, int[] buffer, int size) throws IOException {
        // Uncompressed ints are read one at a time straight from the DataInput.
        if (!compressed) {
            // Simple copy
            for (int i = 0; i < size; i++)
                buffer[i] = dataInput.readInt();
            return;
        }

        // Decompress
        final int compSize = readInt(dataInput, fp, bar);
        // The compressed layout matches marshallInts: an int length, then the compressed bytes.
        final int compPos = getPos(fp);
        final byte[] compressed0 = getBytes(dataInput, fp, bar, compSize);
        try {
            // Expansion uses the per-thread scratch buffer of size * 4 bytes, so the returned ints
            // must not depend on that buffer after this call.
            CompressUtils.expand(compressed0, compPos, compSize, buffer, 0, size, getByteIntBuffer(size * 4));
        } catch (DataFormatException dfe) {
            throw new IOException(dfe.getMessage(), dfe);
        }
    }

    /**
     * Reads an int count and then that many writeUTF strings. Zero returns null and nothing else
     * is read.
     */
    static UniqueList<String> readUniqueStrings(DataInput dataInput, FilePointer fp,
                                                ByteArrayResource bar, int size) throws IOException {
        final int stringCount = readInt(dataInput, fp, bar);
        if (stringCount == 0) return null;
        // Keeps at most size strings. For example, stringCount 5 with size 3 keeps three strings.
        final String[] stringPool = new String[Math.min(stringCount, size)];
        for (int i = 0; i < stringPool.length; i++)
            stringPool[i] = dataInput.readUTF();
        // The surplus strings are still read and dropped so the stream stays aligned with the next
        // section. In the example above, two strings are read and dropped.
        for (int i = stringPool.length; i < stringCount; i++)
            dataInput.readUTF(); // skip

        return new UniqueList<>(stringPool);
    }

    /**
     * Mirrors marshallProperties: a properties count, then the shared string pool, then count
     * property records. The byte reference array that follows is not read here. A count of 0
     * returns null.
     */
    static UniqueList<Properties> readUniqueProperties(DataInput dataInput, FilePointer fp,
                                                       ByteArrayResource bar) throws IOException {
        final int count = readInt(dataInput, fp, bar);
        if (count == 0) return null;
        // Integer.MAX_VALUE keeps every pool string, because property records refer to pool
        // entries by index.
        final UniqueList<String> strings = readUniqueStrings(dataInput, fp, bar, Integer.MAX_VALUE);
        final UniqueList<Properties> properties = new UniqueList<>(count);
        // One builder is shared across all records; PropertyUtils.readProperties is given it for
        // each record in turn.
        final Properties.Builder builder = new Properties.Builder();
        for (int i = 0; i < count; i++)
            properties.add(PropertyUtils.readProperties(dataInput, strings, builder));
        return properties;
    }

    /**
     * Without a pointer the position is 0, matching the fresh arrays created in stream mode.
     * Otherwise the file pointer is narrowed to int because it serves as an array index into the
     * resource bytes.
     */
    static int getPos(FilePointer fp) throws IOException {
        return fp == null ? 0 : (int) fp.getFilePointer();
    }

    /**
     * In resource mode the pointer is advanced by count and the whole resource array is returned;
     * the caller must read from the position it took before this call. In stream mode a fresh
     * array of exactly count bytes is returned, to be read from offset 0.
     */
    static byte[] getBytes(DataInput dataInput, FilePointer fp, ByteArrayResource bar, int count)
            throws IOException {
        // Either use resources or read bytes from data input
        if (bar != null) {
            final FilePointer tfp = fp;
            tfp.move(count);
            return assureNotNull(bar.getBytes());
        } else {
            final byte[] bytes = new byte[count];
            dataInput.readFully(bytes);
            return bytes;
        }
    }

    /**
     * In resource mode every decoded value is indexed into bar.getBytes(), so a null there is
     * treated as a programming error rather than an IOException.
     */
    private static byte[] assureNotNull(byte[] bytes) {
        if (bytes == null)
            throw new IllegalStateException("Resource.getBytes() is not allowed to return null during unmarshalling");
        return bytes;
    }

    /**
     * Returns an array in which a two-byte length prefix sits at the position getPos reported
     * before the call, so checkTag and parseVersion parse both modes the same way.
     */
    private static byte[] readUTFBytes(DataInput dataInput, FilePointer fp, ByteArrayResource bar) throws IOException {
        final byte[] bytes;
        // Stream mode rebuilds the prefix at index 0 in front of the string bytes.
        if (bar == null) {
            final int length = dataInput.readUnsignedShort();
            bytes = new byte[length + 2];
            BinaryUtils.putUnsignedShort(bytes, 0, length);
            dataInput.readFully(bytes, 2, length);
        } else {
            // Resource mode reads nothing. It moves the pointer past the prefix and the string and
            // returns the whole resource array.
            bytes = assureNotNull(bar.getBytes());
            // The value move returns is used as the offset of the length prefix, and the second
            // move skips the string body by that length.
            final int pos = (int) fp.move(2);
            final int len = BinaryUtils.getUnsignedShort(bytes, pos);
            fp.move(len);
        }
        return bytes;
    }

    /**
     * Reads the times, they must fit the given time step.
     *
     * @return false if the serialized times have no time in common with the requested period, otherwise true
     */
    static boolean readTimes(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                             boolean compressed, TimeStep timeStep, long[] times, int size, Period period, short optionals) throws IOException {
        // If not equidistant time step, read individual times
        if (timeStep == IrregularTimeStep.INSTANCE) {
            // Read irregular times
            readIrregularTimes(dataInput, fp, bar, compressed, times, size, optionals);

            // Check ascending order
            if (!LongArrayUtils.isAscending(times, 0, size))
                throw new IOException("Time series corrupt, times not ascending");

            // Are the times within acceptable period
            return period.isAnyTimeCommon(times[0], times[size - 1]);
        }

        // Read equidistant times, check if there is intersection
        return readEquidistantTimes(dataInput, fp, bar, timeStep, times, size, period);
    }

    /**
     * Layout when compressed: an int byte count, then if non-zero the first time as a long and the
     * compressed deltas. A byte count of 0 means plain longs follow, which is the writer's
     * fallback when deltas do not fit an int. Without compression no count is read and only plain
     * longs follow.
     */
    static void readIrregularTimes(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                                   boolean compressed, long[] times, int size, short optionals) throws IOException {
        // Compressed times are stored as deltas, zero byte size means plain longs
        final int byteSize = compressed ? readInt(dataInput, fp, bar) : 0;
        // Non-zero byteSize: t0 comes before the compressed block, matching the write order in
        // marshallNonEquidistantTimes.
        if (byteSize != 0) {
            // The first time is read on its own because deltas exist only for entries 1 to size-1.
            final long t0 = readLong(dataInput, fp, bar);
            // Captured before getBytes moves the pointer, because in resource mode the compressed
            // bytes are read from the whole resource array at this offset.
            final int compPos = getPos(fp);
            final byte[] compressedTimes = getBytes(dataInput, fp, bar, byteSize);
            try {
                // The deltas are expanded into times[1..size-1], leaving times[0] free for t0.
                expandIrregularTimeStepDeltas(compressedTimes, compPos, byteSize, times, 1, size - 1);
            } catch (DataFormatException dfe) {
                throw new IOException(dfe.getMessage(), dfe);
            }
            // Turns the deltas in place into absolute milliseconds.
            convertDeltasToMillis(times, size, t0, optionals);
        } else {
            // Position of the plain longs within the array getBytes returns.
            final int pos = getPos(fp);
            // size * 8 bytes, copied as big-endian longs, which is the byte order
            // DataOutput.writeLong produces.
            final byte[] uncompressed = getBytes(dataInput, fp, bar, size * Long.BYTES);
            BinaryUtils.copy(uncompressed, pos, size * Long.BYTES, times, 0, size, NumberType.INT64,
                    ByteOrder.BIG_ENDIAN);
        }
    }

    /**
     * Reads the start and end time and fills the times for the given time step.
     *
     * @return false if the serialized period has no time in common with the requested period, otherwise true
     */
    static boolean readEquidistantTimes(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                                        TimeStep timeStep, long[] times, int size, Period period) throws IOException {
        // Read equidistant times, check if there is intersection
        final long t0 = readLong(dataInput, fp, bar);
        // Both times are read before the overlap test, so the stream is already past this record
        // even when false is returned.
        final long t1 = readLong(dataInput, fp, bar);
        // Returns false without filling times when the stored span has no time in common with the
        // requested period.
        if (!period.isAnyTimeCommon(t0, t1)) return false;

        // Fill with times
        LongArrayUtils.arraycopy(ReadOnlyTimesArrayPool.get(size, timeStep, t0), 0, times, 0, size);

        // The pooled array is built from t0, so its first entry is t0 by construction; this is
        // checked only with assertions enabled.
        assert times[0] == t0;
        // Only a matching last entry proves size agrees with the stored span. For example, an
        // hourly step from 00:00 with size 4 must end at 03:00.
        if (times[size - 1] == t1) return true;
        throw new IOException("Time series corrupt, size " + size + " does not match number of time steps in period " +
                timeStep.getNrOfTimesInPeriod(Period.create(t0, t1)));
    }

    /**
     * The record starts with an int null count. When it is 0, count maps follow in order.
     * Otherwise each present map is preceded by its int index. Each map is unmarshalled relative
     * to the previous present map, matching marshallScalarMaps.
     */
    static void readScalars(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                            ScalarMap[] scalars, int count) throws IOException {
        // Number of null scalars
        final int nullCount = readInt(dataInput, fp, bar);

        // All scalars present
        if (nullCount == 0) {
            // The delta chain starts with null, so the first map is read without a reference.
            ScalarMap previousScalar = null;
            for (int i = 0; i < count; i++) {
                final ScalarMap scalar = ScalarMap.unmarshal(dataInput, fp, bar, previousScalar);
                scalars[i] = scalar;
                previousScalar = scalar;
            }
            return;
        }

        // Some scalars are null
        ScalarMap previousScalar = null;
        // Only this many records follow; the other nullCount entries are implied by gaps between
        // the indices.
        final int scalarCount = count - nullCount;
        // scalarIndex is the next array slot to fill, and i counts the records read so far.
        for (int scalarIndex = 0, i = 0; i < scalarCount; i++) {
            // Null scalars
            final int scalarIndex_ = readInt(dataInput, fp, bar);
            // Fills the gap up to the stored index with nulls. For example, count 5 with indices
            // 0, 2 and 4 stored sets slots 1 and 3 to null on the way.
            while (scalarIndex != scalarIndex_)
                scalars[scalarIndex++] = null;

            // Read scalar
            final ScalarMap scalar = ScalarMap.unmarshal(dataInput, fp, bar, previousScalar);
            // Advancing past the stored slot makes the next gap fill start right after it.
            scalars[scalarIndex++] = scalar;
            previousScalar = scalar;
        }
    }

    /**
     * Same null-count and index scheme as readScalars. Each coverage is unmarshalled against the
     * previous present coverage and the given geometry.
     */
    static void readCoverages(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                              Geometry geometry, Coverage[] coverages, int size) throws IOException {
        // A count of 0 means every one of the size coverages is stored without an index.
        final int nullCount = readInt(dataInput, fp, bar);
        if (nullCount == 0) {
            // All coverages present
            Coverage previous = null;
            for (int i = 0; i < size; i++) {
                // marshallCoverages writes a 0 int before each coverage; it is read here only to
                // stay aligned.
                readInt(dataInput, fp, bar); // not used
                final Coverage coverage = Coverage.unmarshal(dataInput, fp, bar, previous, geometry);
                coverages[i] = coverage;
                previous = coverage;
            }
            return;
        }

        // Optional coverages
        Coverage previous = null;
        // n is the number of stored coverages. coverageIndex tracks the next slot, and the gaps
        // between stored indices become nulls.
        for (int coverageIndex = 0, i = 0, n = size - nullCount; i < n; i++) {
            // Null coverages
            final int coverageIndex_ = readInt(dataInput, fp, bar);
            // Stops at the stored index, so stored indices must be ascending and below size, as
            // marshallCoverages writes them.
            while (coverageIndex != coverageIndex_)
                coverages[coverageIndex++] = null;

            // Construct coverage
            readInt(dataInput, fp, bar); // not used
            // previous only ever refers to a stored coverage, which keeps the delta chain
            // identical to the one used when writing.
            final Coverage coverage = Coverage.unmarshal(dataInput, fp, bar, previous, geometry);
            coverages[coverageIndex++] = coverage;
            previous = coverage;
        }
    }

    /**
     * Same null-count and index scheme as readScalars, except that curves are not chained. Each
     * curve starts with its type's int id, which selects the unmarshaller.
     */
    static void readRatingCurves(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                                 RatingCurve[] curves, int size) throws IOException {
        // 0 means every one of the size slots holds a curve and no indices are stored.
        final int nullCount = readInt(dataInput, fp, bar);
        if (nullCount == 0) {
            // All curves present
            for (int i = 0; i < size; i++) {
                // The id chooses the unmarshaller, so it has to be read before the curve body.
                final int typeId = readInt(dataInput, fp, bar);
                // An id RatingCurveType does not know stops the read, because the size of the body
                // cannot be known without its unmarshaller.
                final RatingCurveType curveType = RatingCurveType.getByIntId(typeId);
                if (curveType == null)
                    throw new IOException("Unknown rating curve type " + typeId);
                final RatingCurve curve = curveType.getUnmarshaller().unmarshal(dataInput, fp, bar);
                curves[i] = curve;
            }
            return;
        }

        // Optional curves
        for (int curveIndex = 0, i = 0, n = size - nullCount; i < n; i++) {
            // Null curves
            final int curveIndex_ = readInt(dataInput, fp, bar);
            // Slots skipped over before the stored index are set to null.
            while (curveIndex != curveIndex_)
                curves[curveIndex++] = null;

            // RatingCurve
            final int typeID = readInt(dataInput, fp, bar);
            // Each stored curve, whether or not it has an index, carries its type id first.
            final RatingCurveType curveType = RatingCurveType.getByIntId(typeID);
            if (curveType == null)
                throw new IOException("Unknown rating curve type " + typeID);
            // The unmarshaller gets the pointer and resource too, so it can read in either mode.
            final RatingCurve ratingCurve = curveType.getUnmarshaller().unmarshal(dataInput, fp, bar);
            curves[curveIndex++] = ratingCurve;
        }
    }

    /**
     * Each primitive reader below works the same way. In stream mode it reads from the DataInput.
     * In resource mode it moves the pointer by the value's width and decodes at the position move
     * returned.
     */
    static boolean readBoolean(DataInput dataInput, FilePointer fp, ByteArrayResource bar) throws IOException {
        if (bar == null) return dataInput.readBoolean();
        final int pos = (int) fp.move(Byte.BYTES);
        // Any non-zero byte counts as true, like DataInput.readBoolean.
        return assureNotNull(bar.getBytes())[pos] != 0;
    }

    /**
     * Reads one byte; getSize uses this to step over the two-byte optionals.
     */
    static byte readByte(DataInput dataInput, FilePointer fp, ByteArrayResource bar) throws IOException {
        if (bar == null) return dataInput.readByte();
        final int pos = (int) fp.move(Byte.BYTES);
        return assureNotNull(bar.getBytes())[pos];
    }

    /**
     * Both paths yield the big-endian int that DataOutput.writeInt wrote.
     */
    static int readInt(DataInput dataInput, FilePointer fp, ByteArrayResource bar) throws IOException {
        if (bar == null) return dataInput.readInt();
        final int movePos = (int) fp.move(Integer.BYTES);
        return BinaryUtils.getInt(assureNotNull(bar.getBytes()), movePos);
    }

    /**
     * Eight-byte counterpart of readInt, used for t0 and the equidistant start and end times.
     */
    private static long readLong(DataInput dataInput, FilePointer fp, ByteArrayResource bar) throws IOException {
        if (bar == null) return dataInput.readLong();
        final int movePos = (int) fp.move(Long.BYTES);
        return BinaryUtils.getLong(assureNotNull(bar.getBytes()), movePos);
    }
    //endregion

    //region MarshallersPrivate
    private static void expandIrregularTimeStepDeltas(byte[] byteArrayBuffer, int byteOffset, int byteSize,
                                                      long[] longArraybuffer, int longOffset, int size)
            throws DataFormatException {
        // Header: number type and an int passed on to the copy, followed by the compressed deltas
        final NumberType type = CompressUtils.getNumberType(byteArrayBuffer, byteOffset, byteSize);
        // The header starts with the number type, which getNumberType reads from the first four
        // bytes; the code then steps over those four bytes.
        byteOffset += 4;
        byteSize -= 4;
        // The next int is passed to BinaryUtils.copy as its byte-order argument.
        final int endianBit = BinaryUtils.getInt(byteArrayBuffer, byteOffset);
        byteOffset += 4;
        byteSize -= 4;
        // The expanded size in bytes, taken from the rest of the header. It must be a whole number
        // of values and equal size times the type width; for example, 99 deltas of a 4-byte type
        // need 396 bytes, and any other total is rejected before expanding.
        final int uncompressedSize = CompressUtils.getUncompressedSize(byteArrayBuffer, byteOffset, byteSize);

        // Check indications
        if (uncompressedSize % type.getSize() != 0)
            throw new DataFormatException("byteSize % numberType.getSize() != 0");

        // Check arguments
        if (size * type.getSize() != uncompressedSize)
            throw new IllegalArgumentException("(size - 1) * numberType.getSize() != byteSize");

        // Get the buffer and expand
        final byte[] delta100ths32 = getByteIntBuffer(size * type.getSize());
        // Expands into the per-thread scratch buffer. The typed copy below then widens each delta
        // to a long starting at longOffset, which is 1 when called from readIrregularTimes.
        CompressUtils.expand(byteArrayBuffer, byteOffset, byteSize, delta100ths32, 0, uncompressedSize);

        // Convert to long buffer
        BinaryUtils.copy(delta100ths32, 0, uncompressedSize, longArraybuffer, longOffset, size,
                type, endianBit);
    }

    /**
     * Prefix sum in place: slot 0 becomes t0, and each later slot adds its delta times stepUnit to
     * the running total. For example, t0 = 1,000,000 with deltas 60 and 120 in seconds mode gives
     * 1,060,000 and 1,180,000.
     */
    private static void convertDeltasToMillis(long[] irregularMillis, int size, long t0, short optionals) {
        // Deltas are in seconds, or in millis when the times are not rounded on the second
        long previousMillis = t0;
        // Slot 0 held no delta; it is overwritten with the start time.
        irregularMillis[0] = previousMillis;

        // Version 11 records set this bit when a time is not a whole second, and then the deltas
        // are raw milliseconds.
        final long stepUnit = (optionals & TIMES_NOT_ROUNDED_ON_THE_SECOND) != 0 ? 1 : 1000;
        for (int i = 1; i < size; i++) {
            previousMillis += irregularMillis[i] * stepUnit;
            irregularMillis[i] = previousMillis;
        }
    }

    //region ReusedBuffers
    private static final ThreadLocalCache<byte[]> BYTE_COMPRESS_BUFFER_CACHE = new ThreadLocalCache<>();
    /**
     * One reusable array per thread for each purpose. Separate caches let one call hold a
     * compression output buffer and an int scratch buffer at once, as marshallInts and
     * marshallFloats do.
     */
    private static final ThreadLocalCache<byte[]> BYTE_INT_BUFFER_CACHE = new ThreadLocalCache<>();
    /**
     * Used by getPeriod for decoding irregular times just to take the first and last entry.
     */
    private static final ThreadLocalCache<long[]> TIMES_BUFFER_CACHE = new ThreadLocalCache<>();
    /**
     * Holds the int deltas that marshallNonEquidistantTimes compresses.
     */
    private static final ThreadLocalCache<int[]> DELTA_SECONDS_BUFFER_CACHE = new ThreadLocalCache<>();

    /**
     * Returns an array of at least size elements. It is replaced and registered with its
     * MemorySizeUtils size only when it is too small, and it never shrinks. Contents persist
     * between calls, so callers pass explicit lengths and must finish with the array before the
     * next request on the same thread.
     */
    static byte[] getByteIntBuffer(int size) {
        ThreadLocalCache<byte[]> c = BYTE_INT_BUFFER_CACHE;
        byte[] buffer = c.get();
        // The getters below share this grow-on-demand pattern.
        if (buffer == null || buffer.length < size)
            c.set(buffer = new byte[size], MemorySizeUtils.sizeOf(buffer));
        return buffer;
    }

    /**
     * Compression output; callers size it with CompressUtils.getMaxCompressedSize before
     * compressing.
     */
    static byte[] getCompressBuffer(int size) {
        ThreadLocalCache<byte[]> c = BYTE_COMPRESS_BUFFER_CACHE;
        byte[] buffer = c.get();
        if (buffer == null || buffer.length < size)
            c.set(buffer = new byte[size], MemorySizeUtils.sizeOf(buffer));
        return buffer;
    }

    /**
     * The array may be longer than size, so only the first size entries belong to the current
     * call.
     */
    static long[] getTimeBuffer(int size) {
        ThreadLocalCache<long[]> c = TIMES_BUFFER_CACHE;
        long[] buffer = c.get();
        if (buffer == null || buffer.length < size)
            c.set(buffer = new long[size], MemorySizeUtils.sizeOf(buffer));
        return buffer;
    }

    /**
     * Sized to the number of deltas, one fewer than the times.
     */
    static int[] getDeltaIrregularTimeStepBuffer(int size) {
        ThreadLocalCache<int[]> c = DELTA_SECONDS_BUFFER_CACHE;
        int[] buffer = c.get();
        if (buffer == null || buffer.length < size)
            c.set(buffer = new int[size], MemorySizeUtils.sizeOf(buffer));
        return buffer;
    }
    //endregion

    //region MarshallersDynamic
    static void marshallFlags(DataOutput dataOutput, boolean compressed, byte[] flags, int size) throws IOException {
        // getConstant gets 100 as its "not constant" marker, the same value readFlags treats as
        // "array stored". When all entries are equal, only that value is written.
        final byte constantFlags = TimeSeriesUtils.getConstant(flags, size, (byte) 100);
        dataOutput.writeByte(constantFlags);
        // Constant flags are fully described by the marker byte, so no array is written.
        if (constantFlags != 100) return;
        marshallBytes(dataOutput, compressed, flags, size);
    }

    static void marshallSources(DataOutput dataOutput, boolean compressed, byte[] sources, int size, int minorVersion) throws IOException {
        // A null array is written as marker 0, the same as all-zero sources. In both cases
        // readSources returns null.
        final byte constantSourceInt = sources == null ? 0 : TimeSeriesUtils.getConstant(sources, size, (byte) 99);
        dataOutput.writeByte(constantSourceInt);
        // For marker 0 nothing more is written, so readers get null rather than an array of zeros.
        if (constantSourceInt == 0) return;
        // Before version 9 any non-zero marker is followed by the full array. For example,
        // constant 3 costs 1 + size bytes there, but only one byte from version 9.
        if (minorVersion < 9 || constantSourceInt == 99) // 99 means not constant, array stored
            marshallBytes(dataOutput, compressed, sources, size);
    }

    /**
     * Writes a one-byte column count and then one sources section per column, in the layout
     * readFlagSourceColumns expects.
     */
    static void marshallFlagSourceColumns(DataOutput dataOutput, boolean compressed, byte[][] flagSourceColumns, int size, int minorVersion) throws IOException {
        // Trailing columns that are entirely zero are left out of the count.
        final int count = getFlagSourceColumnCount(flagSourceColumns, size);
        // Checked only with assertions enabled; the count goes into a single byte.
        assert count <= 127;
        // Columns inside the count that are all zero still get a 0 marker, keeping their
        // positions.
        dataOutput.writeByte(count);
        for (int i = 0; i < count; i++) {
            final byte[] sources = flagSourceColumns[i];
            marshallSources(dataOutput, compressed, sources, size, minorVersion);
        }
    }

    /**
     * Scans from the last column back and stops at the first one that is not all zero. For
     * example, columns [varying, zero, zero] give 1.
     */
    private static int getFlagSourceColumnCount(byte[][] cs, int size) {
        for (int i = cs.length - 1; i >= 0; i--) {
            final byte constant = TimeSeriesUtils.getConstant(cs[i], size, (byte) 99);
            // A result of 0 from getConstant means the first size entries are all zero, the only
            // case that lets a column be dropped.
            if (constant != 0) return i + 1;
        }
        return 0;
    }

    /**
     * Layout: an int pool size, the pool strings in writeUTF form, and then one byte reference per
     * entry. An empty or null pool writes only the 0, which readUniqueStrings turns back into
     * null.
     */
    static void marshallStrings(DataOutput dataOutput, boolean compressed, UniqueList<String> uniqueStrings,
                                byte[] byteRefs, int size) throws IOException {
        final int stringCount = uniqueStrings == null ? 0 : uniqueStrings.size();
        dataOutput.writeInt(stringCount);
        if (stringCount == 0) return;

        // References are stored one byte per entry, so the pool size is capped and larger pools
        // throw instead of writing.
        if (stringCount > 254) throw new IllegalStateException("Too many unique strings.");

        // Write string pool and indices
        for (int j = 0; j < stringCount; j++)
            dataOutput.writeUTF(uniqueStrings.get(j));
        // The reference bytes use the same compressed or raw encoding as other byte columns.
        marshallBytes(dataOutput, compressed, byteRefs, size);
    }

    /**
     * Layout: an int properties count, an int key-pool size and its strings, one record per
     * distinct Properties, and then the byte references. This is the order readUniqueProperties
     * consumes, except the references, which are read separately.
     */
    static void marshallProperties(DataOutput dataOutput, boolean compressed, UniqueList<Properties> uniqueProperties, byte[] byteRefs, int size) throws IOException {
        final int count = uniqueProperties == null ? 0 : uniqueProperties.size();
        dataOutput.writeInt(count);
        if (count == 0) return;
        // The pool has to be complete before any record is written, because records refer to its
        // entries.
        final UniqueList<String> keyStrings = collectUniqueStrings(uniqueProperties, count);
        dataOutput.writeInt(keyStrings.size());
        for (int j = 0, n = keyStrings.size(); j < n; j++)
            dataOutput.writeUTF(keyStrings.get(j));
        // Each record is encoded against keyStrings, so the reader must rebuild the same pool
        // order.
        for (int j = 0, n = uniqueProperties.size(); j < n; j++)
            PropertyUtils.marshallProperties(dataOutput, keyStrings, uniqueProperties.get(j));
        marshallBytes(dataOutput, compressed, byteRefs, size);
    }

    /**
     * The ranges object writes its own header. The resolution bounds and the optionals are passed
     * to it, and the optionals bit decides the time unit used for relative times. The per-entry
     * int references follow.
     */
    static void marshallRanges(DataOutput dataOutput, boolean compressed, RelativeTimeValueRanges uniqueRanges, int[] byteRefs, int size, float resolutionMinValue, float resolutionMaxValue, short optionals) throws IOException {
        uniqueRanges.marshall(dataOutput, resolutionMinValue, resolutionMaxValue, optionals);
        marshallInts(dataOutput, compressed, byteRefs, size);
    }

    /**
     * Gathers every key and every STRING-typed value, in the order met, into one list that the
     * property records refer to.
     */
    private static UniqueList<String> collectUniqueStrings(UniqueList<Properties> uniqueProperties, int count) {
        final UniqueList<String> builder = new UniqueList<>();
        for (int i = 0; i < count; i++) {
            final Properties p = uniqueProperties.get(i);
            for (int k = 0, n = p.size(); k < n; k++) {
                builder.add(p.getKey(k));
                if (p.getType(k) == PropertyType.STRING)
                    builder.add(p.getString(k));
            }
        }

        return builder;
    }

    /**
     * Writes the bytes; when compressed they are preceded by the compressed size.
     */
    private static void marshallBytes(DataOutput dataOutput, boolean compressed, byte[] buffer, int size) throws IOException {
        // Without compression the raw bytes are written with no length, so the reader must know
        // size.
        if (!compressed) {
            dataOutput.write(buffer, 0, size);
            return;
        }
        // The worst-case compressed length for size one-byte values sizes the shared output
        // buffer.
        final int maxCompSize = CompressUtils.getMaxCompressedSize(size, NumberType.INT8);
        final byte[] comped = getCompressBuffer(maxCompSize);
        // compWidth is the number of compressed bytes actually produced, and only that many are
        // written.
        final int compWidth = CompressUtils.compress(buffer, 0, size, comped, 0, maxCompSize, 1);
        // The length comes first so readBytes can fetch exactly the compressed block.
        dataOutput.writeInt(compWidth);
        dataOutput.write(comped, 0, compWidth);
    }

    /**
     * Mirror of readInts: count raw big-endian ints, or an int length followed by the compressed
     * bytes.
     */
    private static void marshallInts(DataOutput dataOutput, boolean compressed, int[] ints, int count) throws IOException {
        if (!compressed) {
            // Copy piecewise
            for (int i = 0; i < count; i++)
                dataOutput.writeInt(ints[i]);
            return;
        }

        // Compress
        final int maxCompSize = CompressUtils.getMaxCompressedSize(count, NumberType.INT32);
        // Comes from the compress cache, separate from the int scratch buffer used in the same
        // call.
        final byte[] comped = getCompressBuffer(maxCompSize);
        // The compressor is given the array's minimum and maximum, presumably to choose a value
        // width, plus scratch space of count * 4 bytes.
        final int compWidth = CompressUtils.compress(ints, 0, count, comped, 0, maxCompSize,
                IntArrayUtils.min(ints), IntArrayUtils.max(ints), getByteIntBuffer(count * 4));
        dataOutput.writeInt(compWidth);
        dataOutput.write(comped, 0, compWidth);
    }

    /**
     * Writes an int null count. With none, all maps follow in order. Otherwise each present map
     * follows its int index. Each map is written relative to the previous present map, which is
     * the chain readScalars rebuilds.
     */
    static void marshallScalarMaps(DataOutput dataOutput, ScalarMap[] scalars, int size) throws IOException {
        //region Marshall scalars
        final int nullCount = ObjectArrayUtils.countNull(scalars, 0, size);
        // The null count tells the reader which of the two layouts follows.
        dataOutput.writeInt(nullCount);
        // previousScalar starts as null, so the first map is written without a reference.
        ScalarMap scalar_, previousScalar = null;
        if (nullCount == 0) {
            // Write scalar
            for (int i = 0; i < size; i++) {
                scalar_ = scalars[i];
                scalar_.marshall(dataOutput, previousScalar);
                previousScalar = scalar_;
            }
        } else {
            // Write scalar with index
            for (int i = 0; i < size; i++) {
                scalar_ = scalars[i];
                if (scalar_ == null) continue;
                // The index lets the reader put nulls in the gaps. Indices rise strictly because
                // the loop goes in order.
                dataOutput.writeInt(i); // Index
                scalar_.marshall(dataOutput, previousScalar);
                previousScalar = scalar_;
            }
        }
        //endregion
    }

    /**
     * Same null-count and index layout as marshallScalarMaps. Each coverage is preceded by a 0
     * int, which readCoverages reads and discards, and is written relative to the previous present
     * coverage.
     */
    static void marshallCoverages(DataOutput dataOutput, boolean compressed, Coverage[] coverages, int size) throws IOException {
        //region Marshall coverages
        final int nullCount = ObjectArrayUtils.countNull(coverages, 0, size);
        // The reader checks this count to choose between the plain and the indexed layout.
        dataOutput.writeInt(nullCount);
        Coverage coverage, previousCoverage = null;
        if (nullCount == 0) {
            // Write coverage
            for (int i = 0; i < size; i++) {
                coverage = coverages[i];
                // Placeholder int that keeps the layout readCoverages expects.
                dataOutput.writeInt(0);
                coverage.marshall(dataOutput, previousCoverage, compressed);
                previousCoverage = coverage;
            }
        } else {
            // Write coverage with index
            for (int i = 0; i < size; i++) {
                coverage = coverages[i];
                if (coverage == null) continue;
                dataOutput.writeInt(i); // Index
                // Written after the index, in the same order as in the plain branch.
                dataOutput.writeInt(0);
                coverage.marshall(dataOutput, previousCoverage, compressed);
                previousCoverage = coverage;
            }
        }
        //endregion
    }

    /**
     * Same null-count and index layout, with each curve preceded by its type id so the reader can
     * choose the unmarshaller. Curves are written independently, not as deltas.
     */
    static void marshallRatingCurves(DataOutput dataOutput, RatingCurve[] ratingCurves, int size) throws IOException {
        final int nullCount = ObjectArrayUtils.countNull(ratingCurves, 0, size);
        dataOutput.writeInt(nullCount);
        if (nullCount == 0) {
            // Write rating curves
            for (int i = 0; i < size; i++) {
                // Write curve
                final RatingCurve curve = ratingCurves[i];
                // The type id comes first, so readRatingCurves can pick the matching unmarshaller.
                dataOutput.writeInt(curve.getType().getIntId());
                curve.marshall(dataOutput);
            }
        } else {
            // Write rating curves with index
            for (int i = 0; i < size; i++) {
                final RatingCurve curve = ratingCurves[i];
                if (curve == null) continue;
                dataOutput.writeInt(i); // Index

                // Write curve
                dataOutput.writeInt(curve.getType().getIntId());
                curve.marshall(dataOutput);
            }
        }
    }

    static void marshallFloats(DataOutput dataOutput, boolean compressed, float[] values, int size, float legacyResolution, float resolution) throws IOException {
        // The resolution used is the coarser of the two. A NaN legacy value leaves resolution as
        // is, and a NaN resolution falls to the legacy value because the comparison is false. For
        // example, 0.01 and 0.001 give 0.01.
        final float factualRes = Float.isNaN(legacyResolution) ? resolution : resolution > legacyResolution ? resolution : legacyResolution;
        // Compressed floats are written as an int length and then the bytes, matching readFloats.
        if (compressed) {
            // Compress values
            final float min = FloatArrayUtils.minSkipNaN(values, 0, size);
            // Both bounds ignore NaN, so missing values do not widen the range the compressor has
            // to cover.
            final float max = FloatArrayUtils.maxSkipNaN(values, 0, size);
            // The worst-case size depends on the value range and the resolution.
            final int maxCompSize = CompressUtils.getMaxCompressedSize(size, min, max, factualRes);
            final byte[] comped = getCompressBuffer(maxCompSize);
            // Uses two per-thread buffers at once, the compress output and size * 4 bytes of
            // scratch.
            final int compWidth = CompressUtils.compress(values, 0, size, comped, 0, maxCompSize,
                    min, max, factualRes, getByteIntBuffer(size * 4));
            dataOutput.writeInt(compWidth);
            dataOutput.write(comped, 0, compWidth);
        } else {
            // Copy piecewise
            if (Float.isNaN(factualRes)) {
                for (int i = 0; i < size; i++)
                    dataOutput.writeFloat(values[i]);
            } else {
                // Each uncompressed value is rounded to the resolution before writing. With a NaN
                // resolution the floats are written unchanged in the branch above.
                final float reciprocalRes = MathUtils.getReciprocalResolution(factualRes);
                for (int i = 0; i < size; i++)
                    dataOutput.writeFloat(MathUtils.roundToReciprocalResolution(values[i], reciprocalRes));
            }
        }
    }

    /**
     * Checks that times ascend, then writes either the span or every time, depending on the step.
     */
    static void marshallTimes(DataOutput dataOutput, boolean compressed, TimeStep timeStep, long[] times, int size, short optionals) throws IOException {
        // An unordered array is rejected before anything is written, so no partial record is
        // produced for it.
        if (!LongArrayUtils.isAscending(times, 0, size))
            throw new IllegalStateException("Times are not ascending. " + timeStep);

        // An equidistant series stores only its first and last time; readEquidistantTimes
        // regenerates the rest from the step.
        if (timeStep != IrregularTimeStep.INSTANCE) {
            dataOutput.writeLong(times[0]);
            dataOutput.writeLong(times[size - 1]);
        } else {
            marshallNonEquidistantTimes(dataOutput, compressed, times, size, optionals);
        }
    }

    static void marshallNonEquidistantTimes(DataOutput dataOutput, boolean compressed, long[] times, int size, short optionals) throws IOException {
        // Uncompressed irregular times are plain longs with no prefix, matching readIrregularTimes
        // when compressed is false.
        if (!compressed) {
            for (int i = 0; i < size; i++)
                dataOutput.writeLong(times[i]);
            return;
        }

        // Sized to size - 1 because there is one delta per gap between times.
        final int[] deltaSeconds = getDeltaIrregularTimeStepBuffer(size - 1);
        // Returns min and max packed into one long, or 0 when a delta overflows or does not fit an
        // int.
        final long minMax = calculateDeltaSeconds(times, size, deltaSeconds, optionals);
        // 0 is written as the byte count followed by plain longs, the fallback readIrregularTimes
        // recognises. A packed 0 also occurs when the minimum and maximum delta are both 0, which
        // takes the same readable path.
        if (minMax == 0) {
            dataOutput.writeInt(0);
            for (int i = 0; i < size; i++)
                dataOutput.writeLong(times[i]);
        } else {
            // The high half holds the minimum and the low half the maximum, as
            // calculateDeltaSeconds packs them.
            final int min = (int) (minMax >>> 32);
            final int max = (int) minMax;

            // Compress times
            final int maxCompSize = CompressUtils.getMaxCompressedSize(size - 1, min, max);
            final byte[] comped = getCompressBuffer(maxCompSize);
            final int compWidth = CompressUtils.compress(deltaSeconds, 0, size - 1, comped, 0, maxCompSize,
                    min, max);
            dataOutput.writeInt(compWidth);
            dataOutput.writeLong(times[0]);
            dataOutput.write(comped, 0, compWidth);
        }
    }

    /**
     * Fills deltaSeconds[0..size-2] with the gaps between times, divided by stepUnit, and tracks
     * their range. For example, times 0, 60,000 and 180,000 in seconds mode give deltas 60 and
     * 120, so the result is 60 << 32 | 120.
     */
    private static long calculateDeltaSeconds(long[] times, int size, int[] deltaSeconds, short optionals) {
        // Set to 0 first; the loop then overwrites index 0 with the first gap whenever there is
        // one.
        deltaSeconds[0] = 0;
        // Returns 0 if a delta does not fit in an int, otherwise min and max packed into a long
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        // previousMillis holds the time before the current one, so each delta is a difference
        // between neighbours.
        long deltaMillis, previousMillis = times[0];

        // Divide into seconds
        final long stepUnit = (optionals & TIMES_NOT_ROUNDED_ON_THE_SECOND) != 0 ? 1 : 1000;
        // n is the number of gaps, one fewer than the times.
        for (int i = 0, n = size - 1; i < n; i++) {
            final long delta100tl = times[i + 1];

            // Determine time difference in millis
            deltaMillis = delta100tl - previousMillis;
            // A later time with a negative difference means the long subtraction wrapped.
            if (delta100tl > previousMillis && deltaMillis < 0L)
                return 0L; // MAX_VALUE exceeded
            // Likewise, an earlier time with a positive difference means a wrap in the other
            // direction.
            if (delta100tl < previousMillis && deltaMillis > 0L)
                return 0L; // MIN_VALUE exceeded
            previousMillis = delta100tl;

            // Require rounded on the step unit
            assert deltaMillis % stepUnit == 0L;
            // Seconds mode stores 1,000 ms as 1. Millisecond mode, used when the optionals bit is
            // set, keeps the value as is.
            deltaMillis /= stepUnit;

            // Test if the difference fits in an int
            if (deltaMillis < Integer.MIN_VALUE || deltaMillis > Integer.MAX_VALUE)
                return 0L;
            // Safe after the range check above.
            final int delta100th = (int) deltaMillis; // won't lose info

            // Update range
            if (deltaMillis < min) min = delta100th;
            // The minimum and maximum feed the compressor, which can then use the narrowest width
            // that fits.
            if (deltaMillis > max) max = delta100th;

            // Store
            deltaSeconds[i] = delta100th;
        }

        // Combine into long
        return (min & 0xFFFFFFFFL) << 32 | max & 0xFFFFFFFFL;
    }
    //endregion

    //region MarshallersStatic
    static Period getPeriod(TimeStep timeStep, DataInput dataInput, FilePointer fp, ByteArrayResource bar) throws IOException {
        // Read tag and version string
        checkTag(dataInput, fp, bar);
        // Reads the header in the same order as a full read but stops after the times record,
        // returning only the stored span.
        final int minorVersion = parseVersion(dataInput, fp, bar);

        // Read optionals
        final short optionals = minorVersion >= 10 ? dataInput.readShort() : 0;

        // Read compression flag, data count, time step
        final boolean compressed = readCompressedFlag(dataInput, fp, bar, minorVersion, optionals);
        // A negative count cannot be valid, so it is reported as a format error before any array
        // is sized from it.
        final int size = readInt(dataInput, fp, bar);
        if (size < 0) throw new IOException("Illegal format; size < 0;" + size);
        // Reads or checks the time step exactly as a full read does, so the stream reaches the
        // times record.
        final TimeStep timeStep_ = parseTimeStep(timeStep, dataInput, fp, bar, minorVersion, optionals);
        // Read start and end times, directly for equidistant time series.
        if (timeStep_ == IrregularTimeStep.INSTANCE) {
            // Irregular times have to be fully decoded to find the last one; the per-thread buffer
            // avoids allocating for that.
            final long[] times = TimeSeriesArrayPersistence.getTimeBuffer(size);
            readIrregularTimes(dataInput, fp, bar, compressed, times, size, optionals);
            return new Period(times[0], times[size - 1]);
        } else {
            final long t0Millis = readLong(dataInput, fp, bar);
            final long t1Millis = readLong(dataInput, fp, bar);
            return new Period(t0Millis, t1Millis);
        }
    }

    /**
     * Reads only the tag, the version, the flag or optionals, and the count, then stops just
     * before the time step record.
     */
    static int getSize(DataInput dataInput, FilePointer fp, ByteArrayResource bar) throws IOException {
        // Read tag and version string
        checkTag(dataInput, fp, bar);
        final int minorVersion = parseVersion(dataInput, fp, bar);
        // Version 10 and later: the optionals short is skipped as two single bytes. Versions 2 to
        // 9 have a boolean compressed byte instead, and version 1 has neither.
        if (minorVersion >= 10) { // skip the two-byte optionals short
            readByte(dataInput, fp, bar);
            readByte(dataInput, fp, bar);
        } else if (minorVersion != 1) readBoolean(dataInput, fp, bar);// skip readcompressed
        // The count is read the same way as in getPeriod and has the same non-negative rule.
        final int size = readInt(dataInput, fp, bar);
        if (size < 0) throw new IOException("Illegal format; size < 0;" + size);
        return size;
    }

    /**
     * Mirror of marshallFloats. When compressed, an int length and the compressed bytes are read.
     * Otherwise size big-endian floats are copied.
     */
    static void readFloats(DataInput dataInput, FilePointer fp, ByteArrayResource bar,
                           boolean compressed, float[] values, int size) throws IOException {
        // The compressed flag comes from readCompressedFlag earlier in the header.
        if (compressed) {
            // Get data
            final int compWidth = readInt(dataInput, fp, bar);
            final int compPos = getPos(fp);
            final byte[] compressed0 = getBytes(dataInput, fp, bar, compWidth);

            // Decompress
            try {
                // The stored number type decides how much scratch space expansion needs.
                final NumberType numberType = CompressUtils.getNumberType(compressed0, compPos, compWidth);
                // Scratch space is the type width times size, from the per-thread int buffer.
                final byte[] buffer = getByteIntBuffer(numberType.getSize() * size);
                CompressUtils.expand(compressed0, compPos, compWidth, values, 0, size, buffer);
            } catch (DataFormatException dfe) {
                throw new IOException(dfe.getMessage(), dfe);
            }
        } else { // Copy
            // Captured before getBytes advances the pointer, for the same reason as in readBytes.
            final int pos = getPos(fp);
            final byte[] bytes = getBytes(dataInput, fp, bar, Float.BYTES * size);
            BinaryUtils.copy(bytes, pos, Float.BYTES * size, values, 0, size, ByteOrder.BIG_ENDIAN);
        }
    }
    //endregion
    //endregion

    //region Optional properties retrievals
    static short getOptionals(TimeSeriesArray tsa, boolean compressed, boolean storeTimeStep) {
        // Starts empty and sets one bit for each section that has content. The result feeds
        // marshallVersion and isOptionalWritten.
        short optionals = 0;
        if (storeTimeStep) optionals |= TIME_STEP;
        if (compressed) optionals |= COMPRESSED;
        if (containsNonZero(tsa.valueSources, tsa.size)) optionals |= VALUE_SOURCES;
        if (containsNonZero(tsa.flagSources, tsa.size)) optionals |= FLAG_SOURCES;
        if (containsNonZero(tsa.flagSourceColumns, tsa.size)) optionals |= FLAG_SOURCE_COLUMNS;
        if (containsNonZero(tsa.outOfDetectionRangeFlags, tsa.size)) optionals |= OUT_OF_DETECTION;
        if (containsNonZero(tsa.states, tsa.size)) optionals |= STATES;
        if (containsNonZero(tsa.commentByteIndices, tsa.size)) optionals |= COMMENTS;
        if (containsNonZero(tsa.userByteIndices, tsa.size)) optionals |= USERS;
        if (containsNonZero(tsa.propertiesByteIndices, tsa.size)) optionals |= PROPERTIES;
        if (containsNonZero(tsa.rangeIndices, tsa.size)) optionals |= RANGES;
        // Only irregular times are checked for whole seconds; the relative range start and end
        // times are checked below. For example, a time of 1,500 ms leaves a remainder of 500 and
        // sets the bit, which makes marshallVersion pick version 11.
        if (tsa.getTimeStep() == IrregularTimeStep.INSTANCE && !allRoundedOnTheSecond(tsa.times, tsa.size))
            optionals |= TIMES_NOT_ROUNDED_ON_THE_SECOND;
        // Range start and end times need the millisecond unit just as irregular times do, so
        // either one sets the same bit.
        if (tsa.uniqueRanges != null && !allRoundedOnTheSecond(tsa.uniqueRanges.relativeStartTimes, tsa.uniqueRanges.size()))
            optionals |= TIMES_NOT_ROUNDED_ON_THE_SECOND;
        if (tsa.uniqueRanges != null && !allRoundedOnTheSecond(tsa.uniqueRanges.relativeEndTimes, tsa.uniqueRanges.size()))
            optionals |= TIMES_NOT_ROUNDED_ON_THE_SECOND;
        return optionals;
    }

    /**
     * Counts zeros among the first size bytes; any shortfall means at least one non-zero entry. A
     * null array counts as empty.
     */
    private static boolean containsNonZero(byte[] bytes, int size) {
        if (bytes == null) return false;
        final int zeros = ByteArrayUtils.count(bytes, 0, size, (byte) 0);
        return zeros != size;
    }

    /**
     * Treats the references as present when the largest of the first size ints is not 0.
     */
    private static boolean containsNonZero(int[] ts, int size) {
        if (ts == null) return false;
        return IntArrayUtils.max(ts, 0, size) != 0;
    }

    /**
     * A null array counts as rounded. The remainder test is on milliseconds: 2,000 passes and
     * 1,500 fails.
     */
    private static boolean allRoundedOnTheSecond(long[] times, int size) {
        if (times == null) return true;
        for (int i = 0; i < size; i++)
            if (times[i] % 1000 != 0) return false;
        return true;
    }

    /**
     * True when any column has a non-zero entry in its first size bytes; null columns count as
     * empty.
     */
    private static boolean containsNonZero(byte[][] bytes, int size) {
        for (byte[] b : bytes)
            if (containsNonZero(b, size)) return true;
        return false;
    }
    //endregion

    //region Optional properties
    static int marshallVersion(DataOutput dataOutput, short optionals) throws IOException {
        // Calculate version string, use most simple version
        final String versionString;
        // The bits are tested from the newest feature down, so the version that introduced the
        // newest feature in use is the one chosen.
        final int minorVersion;

        // Whole-second times need only seconds deltas; otherwise version 11 is required.
        if ((optionals & TIMES_NOT_ROUNDED_ON_THE_SECOND) != 0) {
            minorVersion = 11;
            versionString = "11.0";
        } else if ((optionals & RANGES) != 0) {
            minorVersion = 10;
            versionString = "10.0";
        } else if ((optionals & FLAG_SOURCE_COLUMNS) != 0) {
            minorVersion = 9;
            versionString = "9.0";
        } else if ((optionals & PROPERTIES) != 0) {
            minorVersion = 8;
            versionString = "8.0";
        } else if ((optionals & USERS) != 0) {
            minorVersion = 7;
            versionString = "7.0";
        } else if ((optionals & STATES) != 0) {
            minorVersion = 6;
            versionString = "6.0";
        } else if ((optionals & (OUT_OF_DETECTION + COMMENTS + VALUE_SOURCES + FLAG_SOURCES)) != 0) {
            minorVersion = 5;
            versionString = "5.0";
        } else {
            // With none of these bits set, version 2 is written, the plain layout with a
            // compressed flag.
            minorVersion = 2;
            versionString = "2.0";
        }
        // Readers expect the optionals short right after this string only when the returned
        // version is 10 or more, as getPeriod and getSize read it.
        dataOutput.writeUTF(versionString);
        return minorVersion;
    }

    /**
     * Tells whether a section follows for a given version. From version 10 the bitmask decides.
     * Earlier versions always contain the sections they introduced, so for example STATES is read
     * for version 7 even if every state is 0.
     */
    static boolean isOptionalWritten(int version, short optionals, short optional) {
        // Version 10 and later record every optional section explicitly in the bitmask.
        if (version >= 10) return (optionals & optional) != 0;
        // Before version 10 the answer depends only on the version that introduced the section.
        // Optionals not listed here, such as RANGES, are never present in those versions.
        switch (optional) {
            case STATES:
                return version >= 6;
            case USERS:
                return version >= 7;
            case PROPERTIES:
                return version >= 8;
            case FLAG_SOURCE_COLUMNS:
                return version >= 9;
            case VALUE_SOURCES:
            case FLAG_SOURCES:
            case COMMENTS:
            case OUT_OF_DETECTION:
                return version >= 5;
        }
        return false;
    }
    //endregion
}
