package nl.ixvodex.util.timeseries;

/**
 * Whether a value was made by the system (automatic), entered by hand (manual, PI "MAN") or set by a modifier.
 */
public enum ValueSource {
    AUTOMATIC(Bytes.AUTOMATIC),
    MANUAL(Bytes.MANUAL),
    MODIFIER(Bytes.MODIFIER);

    public static final class Bytes {
        public static final byte AUTOMATIC = 0;
        public static final byte MANUAL = 1;
        public static final byte MODIFIER = 2;

        private Bytes() {
        }
    }

    private final byte b;

    ValueSource(byte b) {
        this.b = b;
    }

    public byte toByte() {
        return b;
    }

    public static ValueSource get(int valueSource) {
        switch (valueSource) {
            case Bytes.AUTOMATIC:
                return AUTOMATIC;
            case Bytes.MANUAL:
                return MANUAL;
            case Bytes.MODIFIER:
                return MODIFIER;
            default:
                throw new IllegalArgumentException("Invalid value source " + valueSource);
        }
    }
}
