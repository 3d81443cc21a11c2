package nl.ixvodex.util.timeseries;

/**
 * State of the measuring point at the time of a value, as written to the PI state attribute:
 * normal (no attribute), dried, inundated or ice.
 */
public enum State {
    NORMAL(Bytes.NORMAL),
    DRIED(Bytes.DRIED),
    INUNDATED(Bytes.INUNDATED),
    ICE(Bytes.ICE);

    public static final class Bytes {
        public static final byte NORMAL = 0;
        public static final byte DRIED = 1;
        public static final byte INUNDATED = 2;
        public static final byte ICE = 3;

        private Bytes() {
        }
    }

    private static final State[] BY_BYTE = values();

    private final byte b;

    State(byte b) {
        this.b = b;
    }

    public byte toByte() {
        return b;
    }

    /**
     * By name (normal, dried, inundated, ice; not case sensitive), null when unknown.
     */
    public static State get(String name) {
        for (State state : BY_BYTE) {
            if (state.name().equalsIgnoreCase(name)) return state;
        }
        return null;
    }

    public static State get(int state) {
        if (state < 0 || state >= BY_BYTE.length) throw new IllegalArgumentException("Invalid state " + state);
        return BY_BYTE[state];
    }
}
