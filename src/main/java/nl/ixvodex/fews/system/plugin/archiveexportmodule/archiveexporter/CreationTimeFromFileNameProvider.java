package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

/**
 * This interface is used to determine the creation time from a file name
 *
 */
public interface CreationTimeFromFileNameProvider {

    /**
     * gets the creation time from the file name, this value is optional
     * When no creation time can be parsed Long.MIN_VALUE is used.
     * @param fileName that will be parsed
     * @return long, the creation time
     */
    public long getCreationTimeFromFileName(String fileName);
}
