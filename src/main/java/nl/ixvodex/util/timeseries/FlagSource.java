package nl.ixvodex.util.timeseries;

import nl.ixvodex.util.Clasz;

/**
 * Where the flag of a value comes from: an edit, an import or a validation rule. Stored per value
 * as a byte (see TimeSeriesArray.getFlagSource): 0 is NONE, the system sources use 1..99 and the
 * bytes from 100 up (and the negative ones) belong to the custom flag sources of the region
 * configuration. The id is the code used in configuration and exchange files.
 */
public enum FlagSource {
    NONE(Bytes.NONE, "", "none"),
    MANUAL(Bytes.MANUAL, "MAN", "manual edit"),
    IMPORTED(Bytes.IMPORTED, "IMP", "imported"),
    AUTOMATIC(Bytes.AUTOMATIC, "AUT", "automatic"),
    HARD_MIN(Bytes.HARD_MIN, "HMIN", "hard minimum"),
    HARD_MAX(Bytes.HARD_MAX, "HMAX", "hard maximum"),
    SOFT_MIN(Bytes.SOFT_MIN, "SMIN", "soft minimum"),
    SOFT_MAX(Bytes.SOFT_MAX, "SMAX", "soft maximum"),
    RATE_OF_RISE(Bytes.RATE_OF_RISE, "ROR", "rate of rise"),
    RATE_OF_FALL(Bytes.RATE_OF_FALL, "ROF", "rate of fall"),
    SAME_READING(Bytes.SAME_READING, "SR", "same reading"),
    TEMPORARY_SHIFT(Bytes.TEMPORARY_SHIFT, "TS", "temporary shift"),
    OSCILLATION(Bytes.OSCILLATION, "OSC", "oscillation"),
    SPATIAL_HOMOGENEITY(Bytes.SPATIAL_HOMOGENEITY, "SH", "spatial homogeneity"),
    SERIES_COMPARISON(Bytes.SERIES_COMPARISON, "SC", "series comparison"),
    FLAGS_COMPARISON(Bytes.FLAGS_COMPARISON, "FC", "flags comparison"),
    START_FLAG_PERSISTENCY(Bytes.START_FLAG_PERSISTENCY, "SFP", "start flag persistency"),
    URL_REFERENCE(Bytes.URL_REFERENCE, "URL", "url reference");

    public static final Clasz<FlagSource> clasz = Clasz.get(FlagSource.class);
    public static final FlagSource[] EMPTY_ARRAY = new FlagSource[0];

    public static final class Bytes {
        public static final byte NONE = 0;
        public static final byte MANUAL = 1;
        public static final byte IMPORTED = 2;
        public static final byte AUTOMATIC = 3;
        public static final byte HARD_MIN = 4;
        public static final byte HARD_MAX = 5;
        public static final byte SOFT_MIN = 6;
        public static final byte SOFT_MAX = 7;
        public static final byte RATE_OF_RISE = 8;
        public static final byte RATE_OF_FALL = 9;
        public static final byte SAME_READING = 10;
        public static final byte TEMPORARY_SHIFT = 11;
        public static final byte OSCILLATION = 12;
        public static final byte SPATIAL_HOMOGENEITY = 13;
        public static final byte SERIES_COMPARISON = 14;
        public static final byte FLAGS_COMPARISON = 15;
        public static final byte START_FLAG_PERSISTENCY = 16;
        public static final byte URL_REFERENCE = 17;

        private Bytes() {
        }
    }

    private static final FlagSource[] BY_BYTE = new FlagSource[100];

    static {
        for (FlagSource flagSource : values()) BY_BYTE[flagSource.byteValue] = flagSource;
    }

    private final byte byteValue;
    private final String id;
    private final String name;

    FlagSource(byte byteValue, String id, String name) {
        this.byteValue = byteValue;
        this.id = id;
        this.name = name;
    }

    /**
     * The system flag source stored as this byte; null for a custom flag source byte or an unused
     * one.
     */
    public static FlagSource get(byte b) {
        if (b < 0 || b >= BY_BYTE.length) return null;
        return BY_BYTE[b];
    }

    /**
     * By id (not case sensitive) or by constant name; null when unknown.
     */
    public static FlagSource get(String id) {
        if (id == null) return null;
        for (FlagSource flagSource : values()) {
            if (flagSource.id.equalsIgnoreCase(id) || flagSource.name().equalsIgnoreCase(id)) return flagSource;
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return ordinal();
    }

    public byte toByte() {
        return byteValue;
    }

    public int toUnsignedByte() {
        return byteValue & 0xFF;
    }

    public boolean isNone() {
        return this == NONE;
    }
}
