/*
 * Maps each quality flag to the byte a time series array stores and back. toByte gives the byte,
 * get turns a byte back into its constant, and the reliability checks hand the byte to
 * TimeSeriesArray.
 */
package nl.ixvodex.util.timeseries;

/**
 * Quality flag of a value, as stored (one byte) in a time series array and written to PI files:
 * origin (original, corrected, completed) times quality (reliable, doubtful, unreliable), and 9
 * for an original missing value.
 */
public enum Flag {
    ORIGINAL_RELIABLE(Bytes.ORIGINAL_RELIABLE),
    CORRECTED_RELIABLE(Bytes.CORRECTED_RELIABLE),
    COMPLETED_RELIABLE(Bytes.COMPLETED_RELIABLE),
    ORIGINAL_DOUBTFUL(Bytes.ORIGINAL_DOUBTFUL),
    CORRECTED_DOUBTFUL(Bytes.CORRECTED_DOUBTFUL),
    COMPLETED_DOUBTFUL(Bytes.COMPLETED_DOUBTFUL),
    ORIGINAL_UNRELIABLE(Bytes.ORIGINAL_UNRELIABLE),
    CORRECTED_UNRELIABLE(Bytes.CORRECTED_UNRELIABLE),
    COMPLETED_UNRELIABLE(Bytes.COMPLETED_UNRELIABLE),
    ORIGINAL_MISSING(Bytes.ORIGINAL_MISSING);

    public static final class Bytes {
        public static final byte ORIGINAL_RELIABLE = 0;
        public static final byte CORRECTED_RELIABLE = 1;
        public static final byte COMPLETED_RELIABLE = 2;
        public static final byte ORIGINAL_DOUBTFUL = 3;
        public static final byte CORRECTED_DOUBTFUL = 4;
        public static final byte COMPLETED_DOUBTFUL = 5;
        public static final byte ORIGINAL_UNRELIABLE = 6;
        public static final byte CORRECTED_UNRELIABLE = 7;
        public static final byte COMPLETED_UNRELIABLE = 8;
        public static final byte ORIGINAL_MISSING = 9;

        private Bytes() {
        }
    }

    /**
     * Indexed by ordinal, so get relies on the constants being declared in the order of their
     * bytes 0 to 9; e.g. BY_BYTE[3] is ORIGINAL_DOUBTFUL, whose byte is 3.
     */
    private static final Flag[] BY_BYTE = values();

    private final byte b;

    Flag(byte b) {
        this.b = b;
    }

    public byte toByte() {
        return b;
    }

    /**
     * Classifies through the stored byte via TimeSeriesArray, so the enum and a raw array byte get
     * the same answer.
     */
    public boolean isReliable() {
        return TimeSeriesArray.isReliable(b);
    }

    public boolean isDoubtful() {
        return TimeSeriesArray.isDoubtful(b);
    }

    public boolean isUnreliable() {
        return TimeSeriesArray.isUnreliable(b);
    }

    public static Flag get(int flag) {
        // Accepts 0 to 9 only; e.g. get(10) or get(-1) throws rather than indexing outside the
        // array.
        if (flag < 0 || flag >= BY_BYTE.length) throw new IllegalArgumentException("Invalid flag " + flag);
        return BY_BYTE[flag];
    }
}
