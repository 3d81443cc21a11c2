package nl.ixvodex.util.timeseries;

/**
 * Whether a value was made by the system (automatic) or entered by hand (manual, PI "MAN").
 */
public enum ValueSource {
    AUTOMATIC(Bytes.AUTOMATIC),
    MANUAL(Bytes.MANUAL);

    public static final class Bytes {
        public static final byte AUTOMATIC = 0;
        public static final byte MANUAL = 1;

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
            default:
                throw new IllegalArgumentException("Invalid value source " + valueSource);
        }
    }
}
