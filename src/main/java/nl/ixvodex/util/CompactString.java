package nl.ixvodex.util;

/**
 * Text whose chars all fit in one byte, kept as one byte per char to halve its memory.
 */
public final class CompactString implements CharSequence, Comparable<CharSequence>, MemorySizeProvider {
    private final byte[] bytes;
    private int hash = 0;

    public CompactString(String s) {
        bytes = new byte[s.length()];
        for (int i = 0; i < bytes.length; i++) {
            char c = s.charAt(i);
            if (c > 0xFF) throw new IllegalArgumentException("Char does not fit in one byte: " + c);
            bytes[i] = (byte) c;
        }
    }

    @Override
    public int length() {
        return bytes.length;
    }

    @Override
    public char charAt(int index) {
        return (char) (bytes[index] & 0xFF);
    }

    @Override
    public CharSequence subSequence(int start, int end) {
        return toString().substring(start, end);
    }

    @Override
    public int compareTo(CharSequence o) {
        for (int i = 0, n = Math.min(length(), o.length()); i < n; i++) {
            int d = charAt(i) - o.charAt(i);
            if (d != 0) return d;
        }
        return length() - o.length();
    }

    @Override
    public long getMemorySize() {
        return MemorySizeUtils.OBJECT_HEADER_SIZE + MemorySizeUtils.sizeOf(bytes);
    }

    /**
     * Equal to another CompactString with the same chars; compare with a String through
     * TextUtils.equals(CharSequence, CharSequence).
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CompactString && java.util.Arrays.equals(bytes, ((CompactString) o).bytes);
    }

    /**
     * The same hash as the String with these chars.
     */
    @Override
    public int hashCode() {
        int h = hash;
        if (h == 0) {
            for (byte b : bytes) h = 31 * h + (b & 0xFF);
            hash = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
