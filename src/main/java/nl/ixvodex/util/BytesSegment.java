package nl.ixvodex.util;

import java.util.Arrays;

/**
 * A view on length bytes of an array, starting at pos. The array is shared, not copied.
 * NONE signals that the bytes are not available yet (a non blocking read that would have to load).
 */
public final class BytesSegment {
    public static final Clasz<BytesSegment> clasz = Clasz.get(BytesSegment.class);

    public static final BytesSegment NONE = new BytesSegment(Clasz.bytes.emptyArray(), 0, 0);

    public final byte[] bytes;
    public final int pos;
    public final int length;

    public BytesSegment(byte[] bytes, int pos, int length) {
        if (pos < 0 || length < 0 || pos + length > bytes.length)
            throw new IllegalArgumentException("pos " + pos + " length " + length + " outside array of " + bytes.length);
        this.bytes = bytes;
        this.pos = pos;
        this.length = length;
    }

    public byte[] toArray() {
        return Arrays.copyOfRange(bytes, pos, pos + length);
    }

    public boolean contentEquals(BytesSegment other) {
        if (this == other) return true;
        if (other == null || length != other.length) return false;
        for (int i = 0; i < length; i++) {
            if (bytes[pos + i] != other.bytes[other.pos + i]) return false;
        }
        return true;
    }
}
