package nl.ixvodex.util.timeseries;

/**
 * The quality part of a flag (see Flag): reliable, doubtful or unreliable. toFlag keeps the other
 * part (original, corrected, completed) of a flag.
 */
public enum Quality {
    RELIABLE("reliable"),
    DOUBTFUL("doubtful"),
    UNRELIABLE("unreliable");

    private final String name;

    Quality(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null for an unknown name; the name is not case sensitive.
     */
    public static Quality get(String name) {
        for (Quality quality : values()) {
            if (quality.name.equalsIgnoreCase(name)) return quality;
        }
        return null;
    }

    public byte toFlag(byte flag) {
        switch (this) {
            case RELIABLE:
                return TimeSeriesArray.toReliableFlag(flag);
            case DOUBTFUL:
                return TimeSeriesArray.toDoubtfulFlag(flag);
            default:
                return TimeSeriesArray.toUnreliableFlag(flag);
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
