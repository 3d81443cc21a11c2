/*
 * Each constant wraps the name it is known by, and toString returns that name. The archive import
 * uses that name as a zip entry name, for example 'taskruns' for TASKRUNS.
 */
package nl.ixvodex.fews.system.plugin.archive;

/**
 * Type-safe enumeration which holds all possible archive data types.
 * Also known as the constant class idiom.
 */

public final class ArchiveDataType{

    public static final ArchiveDataType CONFIGURATION = new ArchiveDataType("Config");
    public static final ArchiveDataType TIMESERIES = new ArchiveDataType("timeseries");
    public static final ArchiveDataType WHATIFSCENARIOS = new ArchiveDataType("whatifscenarios");
    public static final ArchiveDataType MODULEINSTANCERUNS = new ArchiveDataType("moduleinstanceruns");
    public static final ArchiveDataType TASKRUNCOMPLETIONS = new ArchiveDataType("taskruncompletions");
    public static final ArchiveDataType TASKRUNS = new ArchiveDataType("taskruns");
    public static final ArchiveDataType TASKS = new ArchiveDataType("tasks");
    public static final ArchiveDataType WARMSTATES = new ArchiveDataType("warmstates");
    public static final ArchiveDataType FEWSSESSIONS = new ArchiveDataType("fewssessions");
    public static final ArchiveDataType ARCHIVETASKRUNID = new ArchiveDataType("id");
    public static final ArchiveDataType ARCHIVENAME = new ArchiveDataType("name");
    public static final ArchiveDataType ARCHIVEMETHADATA = new ArchiveDataType("info.txt");
    public static final ArchiveDataType THRESHOLDEVENTS = new ArchiveDataType("thresholdevents");
    public static final ArchiveDataType MODIFIERDESCRIPTORS = new ArchiveDataType("modifierdescriptors");

    private String type;

    /**
     * The private constructor means the constants below are the only instances.
     */
    private ArchiveDataType(final String type) {
        this.type = type;
    }

    /**
     * Equality and hashCode go by the wrapped name only, so two constants with the same name would
     * compare equal. The fourteen names here all differ.
     */
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (!(o instanceof ArchiveDataType)) return false;

        final ArchiveDataType dataType = (ArchiveDataType)o;

        if (!type.equals(dataType.type)) return false;

        return true;
    }

    public int hashCode() {
        return type.hashCode();
    }

    public String toString() {
        return type;
    }


}
