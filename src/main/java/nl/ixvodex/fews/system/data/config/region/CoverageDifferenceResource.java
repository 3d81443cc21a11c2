/*
 * Produces a byte segment holding the cell-by-cell difference between a coverage and a reference
 * coverage, either absolute or as a percentage of the reference. Both coverages are read into
 * per-thread float buffers and the difference is computed into a third. The result is encoded into
 * a per-thread byte buffer behind a two-byte header. Overruling bytes, once set, replace the
 * computed result entirely. In non-blocking mode, data that still has to be loaded is signalled
 * with an empty array, which becomes BytesSegment.NONE.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.io.IOException;
import java.nio.ByteOrder;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.BytesSegment;
import nl.ixvodex.util.BytesSegmentResource;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.coverage.Coverage;

public final class CoverageDifferenceResource implements BytesSegmentResource {
    /**
     * These scratch buffers grow to the largest size requested and are reused by later calls on
     * the same thread. The bytes behind a returned segment are therefore overwritten by the next
     * computation on that thread.
     */
    private static final ThreadLocalCache<float[]> A_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> B_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<float[]> OUTPUT_BUFFER = new ThreadLocalCache<>();
    private static final ThreadLocalCache<byte[]> OUTPUT_BYTES_BUFFER = new ThreadLocalCache<>();

    private final Coverage coverage;
    private final Coverage referenceCoverage;
    private final boolean relativeDifference;
    @Nullable private byte[] overrulingBytes = null;

    public CoverageDifferenceResource(Coverage coverage, Coverage referenceCoverage, boolean relativeDifference) {
        Arguments.require.notNull(coverage)
                .notNull(referenceCoverage)
                .notSame(coverage, referenceCoverage);
        this.coverage = coverage;
        this.referenceCoverage = referenceCoverage;
        this.relativeDifference = relativeDifference;
    }

    @Override
    public BytesSegment getSegment(int offset, int length) throws IOException {
        return getSegment(length, false);
    }

    @Nullable
    public BytesSegment getSegmentNonBlocking(int offset, int length) {
        try {
            return getSegment(length, true);
        } catch (IOException e) {
            return null;
        }
    }

    public boolean isLoadRequired(int offset, int length) {
        return coverage.isLoadRequired() || referenceCoverage.isLoadRequired();
    }

    public void setOverrulingBytes(byte[] overrulingBytes) {
        this.overrulingBytes = ObjectUtils.unsafeNullable(overrulingBytes);
    }

    /**
     * Overruling bytes take precedence and skip both coverage reads.
     */
    private BytesSegment getSegment(int length, boolean isNonBlocking) throws IOException {
        if (overrulingBytes != null)
            return new BytesSegment(overrulingBytes, 0, length);

        byte[] bytes = getBytes(isNonBlocking);
        // An identity test against the shared empty array, which getLoadRequiredSignal returns
        // when a non-blocking read could not complete.
        if (bytes == Clasz.bytes.emptyArray())
            return BytesSegment.NONE;

        return new BytesSegment(bytes, 0, length);
    }

    @Nullable
    private byte[] getBytes(boolean isNonBlocking) throws IOException {
        // The value count comes only from the first coverage's geometry, and the reference is read
        // into a buffer of that same length.
        int numValues = coverage.getGeometry().size();
        float[] aBuffer = getFloatBuffer(A_BUFFER, numValues);
        float[] bBuffer = getFloatBuffer(B_BUFFER, numValues);
        float[] outputBuffer = getFloatBuffer(OUTPUT_BUFFER, numValues);

        // A failed read returns the load-required signal in non-blocking mode and null in blocking
        // mode.
        if (!coverage.read(aBuffer, isNonBlocking))
            return isNonBlocking ? getLoadRequiredSignal() : null;

        if (!referenceCoverage.read(bBuffer, isNonBlocking))
            return isNonBlocking ? getLoadRequiredSignal() : null;

        if (relativeDifference) {
            for (int i = 0; i < numValues; i++){
                float a = aBuffer[i];
                float b = bBuffer[i];
                // Gives the percentage relative to the reference: a = 110 and b = 100 give 10.
                // Under float arithmetic, b = 0 gives infinity or NaN.
                outputBuffer[i] = (a - b) / b * 100f;
            }
        } else {
            for (int i = 0; i < numValues; i++) {
                float a = aBuffer[i];
                float b = bBuffer[i];
                outputBuffer[i] = a - b;
            }
        }

        return toBytes(outputBuffer, numValues);
    }

    private static float[] getFloatBuffer(ThreadLocalCache<float[]> cache, int length) {
        float[] buffer = cache.get();
        // Reallocates only when the buffer is missing or too small, so it may be longer than
        // length and hold stale values past it.
        if (buffer == null || buffer.length < length) {
            buffer = new float[length];
            cache.set(buffer, MemorySizeUtils.sizeOf(buffer));
        }
        return buffer;
    }

    private static byte[] getByteBuffer(int length) {
        byte[] buffer = OUTPUT_BYTES_BUFFER.get();
        if (buffer == null || buffer.length < length) {
            buffer = new byte[length];
            OUTPUT_BYTES_BUFFER.set(buffer, MemorySizeUtils.sizeOf(buffer));
        }
        return buffer;
    }

    private static byte[] toBytes(float[] values, int length) {
        // Two header bytes, 0 and then Float.BYTES, come before the values, which are written
        // big-endian. Three values need 3 * 4 + 2 = 14 bytes.
        byte[] bytes = getByteBuffer(length * Float.BYTES + (Byte.BYTES * 2));
        int index = 0;
        bytes[index++] = 0;
        bytes[index++] = Float.BYTES;
        BinaryUtils.copy(values, 0, length, bytes, index, length * Float.BYTES, ByteOrder.BIG_ENDIAN);
        return bytes;
    }

    private static byte[] getLoadRequiredSignal() {
        return Clasz.bytes.emptyArray();
    }

    public Coverage getCoverage() {
        return coverage;
    }

    public Coverage getReferenceCoverage() {
        return referenceCoverage;
    }

    public long getMemorySize() {
        return 0;
    }
}
