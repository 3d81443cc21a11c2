package nl.ixvodex.util.timeseries;

/**
 * Whether a measured value lies inside the detection range of the instrument, below it ("<"),
 * above it (">") or varies ("~").
 */
public enum OutOfDetectionRangeFlag {
    INSIDE_DETECTION_RANGE(Bytes.INSIDE_DETECTION_RANGE),
    BELOW_DETECTION_RANGE(Bytes.BELOW_DETECTION_RANGE),
    ABOVE_DETECTION_RANGE(Bytes.ABOVE_DETECTION_RANGE),
    VARYING(Bytes.VARYING);

    public static final class Bytes {
        public static final byte INSIDE_DETECTION_RANGE = 0;
        public static final byte BELOW_DETECTION_RANGE = 1;
        public static final byte ABOVE_DETECTION_RANGE = 2;
        public static final byte VARYING = 3;

        private Bytes() {
        }
    }

    private static final OutOfDetectionRangeFlag[] BY_BYTE = values();

    private final byte b;

    OutOfDetectionRangeFlag(byte b) {
        this.b = b;
    }

    public byte toByte() {
        return b;
    }

    /**
     * The PI sign of the flag: "<", ">" or "~", empty inside the detection range.
     */
    public String getDetectionSymbol() {
        switch (this) {
            case BELOW_DETECTION_RANGE:
                return "<";
            case ABOVE_DETECTION_RANGE:
                return ">";
            case VARYING:
                return "~";
            default:
                return "";
        }
    }

    /**
     * By name (not case sensitive) or by its PI sign (<, >, ~), null when unknown.
     */
    public static OutOfDetectionRangeFlag get(String name) {
        if (name == null) return null;
        switch (name) {
            case "<":
                return BELOW_DETECTION_RANGE;
            case ">":
                return ABOVE_DETECTION_RANGE;
            case "~":
                return VARYING;
            default:
                for (OutOfDetectionRangeFlag flag : BY_BYTE) {
                    if (flag.name().equalsIgnoreCase(name)) return flag;
                }
                return null;
        }
    }

    public static OutOfDetectionRangeFlag get(int flag) {
        if (flag < 0 || flag >= BY_BYTE.length) throw new IllegalArgumentException("Invalid out of detection range flag " + flag);
        return BY_BYTE[flag];
    }
}
