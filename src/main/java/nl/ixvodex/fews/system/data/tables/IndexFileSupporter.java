/*
 * Gives access to an index file, its dictionary file, their lock, and the size recorded after the
 * last compact.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.File;

import nl.ixvodex.util.AutoLock;

public interface IndexFileSupporter {

    AutoLock getIndexFileLock();

    File getDictionaryFile();

    File getIndexFile();

    long getIndexFileSizeAfterLastCompact();

}
