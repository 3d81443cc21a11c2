/*
 * Interface for one configuration file: its text, which can throw DataStoreException, and its
 * modification time.
 */
package nl.ixvodex.fews.openapi;

public interface ConfigFile {

    String getText() throws DataStoreException;

    long getModifiedTime();
}
