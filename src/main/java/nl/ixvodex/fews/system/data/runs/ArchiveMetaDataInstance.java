/*
 * Contract for objects that expose their associated ArchiveMetaData instance.
 */
package nl.ixvodex.fews.system.data.runs;

public interface ArchiveMetaDataInstance {
    ArchiveMetaData getArchiveMetaData();
}
