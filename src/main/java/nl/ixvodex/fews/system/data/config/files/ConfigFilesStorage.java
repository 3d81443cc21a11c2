/*
 * Backend contract that ConfigFiles uses: getAll and getDefaults feed refresh, addAll stores new
 * files, and containsTable decides whether a partial refresh runs. The other methods give file
 * content as text, bytes, size or stream, along with location and validity.
 */
package nl.ixvodex.fews.system.data.config.files;

import java.io.File;
import java.io.InputStream;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.ConfigFileUnmarshaller;

public interface ConfigFilesStorage {

	boolean containsTable(Set<String> tableDescriptors);

	ConfigFile[] getAll() throws DataStoreException;

	/**
	 * ConfigFiles.refresh passes itself as the argument.
	 */
	ConfigFile[] getDefaults(ConfigFiles configFiles) throws DataStoreException;

	void addAll(ConfigFile[] configFiles) throws DataStoreException;

	String getText(ConfigFile configFile) throws DataStoreException;

	byte[] getBytes(ConfigFile configFile) throws DataStoreException;

	long getSize(ConfigFile configFile) throws DataStoreException;

	boolean isStreamable();

	InputStream createInputStream(ConfigFile configFile) throws DataStoreException;

	boolean exists();

	String getUrl();

    File getDir();

    String getRequiredFileExtension();

	String getName();

	boolean isDataValid();
	
	ConfigFileUnmarshaller getConfigFileUnmarshaller();
}
