package nl.ixvodex.util;

import java.io.IOException;

/**
 * A source of byte segments, e.g. the compressed values of coverages stored in a blob.
 */
public interface BytesSegmentResource {

    BytesSegment getSegment(int offset, int length) throws IOException;

    /**
     * Returns BytesSegment.NONE when the bytes must be loaded first, null when reading fails.
     */
    BytesSegment getSegmentNonBlocking(int offset, int length);

    boolean isLoadRequired(int offset, int length);

    // (used by coverages on a resource): true when the values are held by the coverage itself, so
    // they do not change with later reads of the resource
    default boolean isInlined() {
        return false;
    }

    // (used by coverages on a resource): true when the resource computes the values (readFloats)
    // instead of handing out stored bytes (getSegment)
    default boolean isFloatResource() {
        return false;
    }

    /**
     * For float resources: fills values (one per cell); false when, non-blocking, the data must be
     * loaded first.
     */
    default boolean readFloats(float[] values, boolean nonBlocking) throws IOException {
        throw new UnsupportedOperationException("Not a float resource: " + getClass().getName());
    }
}
