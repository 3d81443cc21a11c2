package nl.ixvodex.fews.pi;

/**
 * Versions of the PI XML formats. Later versions have higher int ids, so versions can be compared
 * by their int id.
 */
public enum PiVersion {
    VERSION_1_2("1.2"),
    VERSION_1_3("1.3"),
    VERSION_1_4("1.4"),
    VERSION_1_5("1.5"),
    VERSION_1_6("1.6"),
    VERSION_1_7("1.7"),
    VERSION_1_8("1.8"),
    VERSION_1_9("1.9"),
    VERSION_1_10("1.10"),
    VERSION_1_11("1.11"),
    VERSION_1_12("1.12"),
    VERSION_1_13("1.13"),
    VERSION_1_14("1.14"),
    VERSION_1_15("1.15"),
    VERSION_1_16("1.16"),
    VERSION_1_17("1.17"),
    VERSION_1_18("1.18"),
    VERSION_1_19("1.19"),
    VERSION_1_20("1.20"),
    VERSION_1_21("1.21"),
    VERSION_1_22("1.22"),
    VERSION_1_23("1.23"),
    VERSION_1_24("1.24"),
    VERSION_1_25("1.25"),
    VERSION_1_26("1.26"),
    VERSION_1_27("1.27"),
    VERSION_1_28("1.28"),
    VERSION_1_29("1.29"),
    VERSION_1_30("1.30"),
    VERSION_1_31("1.31"),
    VERSION_1_34("1.34");

    private final String name;

    PiVersion(String name) {
        this.name = name;
    }

    /**
     * The version written as name, e.g. "1.2"; null for an unknown name.
     */
    public static PiVersion get(String name) {
        for (PiVersion version : values()) {
            if (version.name.equals(name)) return version;
        }
        return null;
    }

    public int getIntId() {
        return ordinal();
    }

    /**
     * The version as written in the files, e.g. "1.2".
     */
    @Override
    public String toString() {
        return name;
    }
}
