package nl.ixvodex.fews.configmanagement.revisionmanagement;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.configmanagement.DefaultConfigFileData;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.util.CompoundKey;

/**
 * Revision operations over the active config files. In the actions shown, isHealthyRevision is
 * checked before restoreRevision, and a zero result from restoreRevision is reported as nothing to
 * restore. createRevision takes an id from VersionManager and is called after all old revisions
 * are marked and purged. Null bounds in retrieveRevisionIds leave that side of the window open.
 */
public interface RevisionManager
{
	/**
	 * Overwrites the active config files with the revision files.
	 *
	 * @param revisionId the revision containing the config files to restore
	 * @return the number of restored files
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	int restoreRevision(String revisionId) throws DataStoreException;

	/**
	 * Creates a new revision from the active config files and stores it in the database.
	 *
	 * @param revisionId
	 * @param commentText
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	void createRevision(String revisionId, String commentText) throws DataStoreException;

	/**
	 * Checks if any configuration changes have occurred since revision
	 *
	 * @param revisionId
	 * @return true iff any configuration files have been added, removed or modified.
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	boolean hasConfigurationChanged(String revisionId) throws DataStoreException;

	/**
	 * Checks if any configuration changes have occurred since last configuration revision
	 *
	 * @return true iff any configuration files have been added, removed or modified.
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	boolean hasConfigurationChanged() throws DataStoreException;

	/**
	 * @param startTime start time of time window to search, or null if not bounded
	 * @param endTime   end time of time window to search, or null if not bounded
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	List<String> retrieveRevisionIds(Timestamp startTime, Timestamp endTime) throws DataStoreException;

	/**
	 * @param revisionId the id of the revision to be read
	 * @return the persisted representation of a configuration revision
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	ConfigRevisionData getRevision(String revisionId) throws DataStoreException;

	/**
	 * @param revisionId
	 * @return the file contents of all the config files of the specified config revision
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	Map<CompoundKey<String, String>, ConfigFile> getConfigurationFilesContent(String revisionId) throws DataStoreException;

	/**
	 * @param revisionId
	 * @return true if the revision is in consistent state
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	boolean isHealthyRevision(String revisionId) throws DataStoreException;

	/**
	 * This method will read each configuration file of the given revision one by one and call back the
	 * configFileHandler every time when reading of a configuration file is completed.
	 *
	 * @param revisionId        id belonging to the revision to be retrieved.
	 * @param configFileHandler callback for handling the read configuration file.
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	void retrieveRevision(String revisionId, ConfigFileHandler configFileHandler) throws DataStoreException;

	/**
	 * @return an array containing the modification status by config file type of the current configuration files compared to the ones of the given revision
	 * @throws nl.ixvodex.fews.system.data.DataStoreException
	 */
	RevisionComparisonResult[] compareToRevision(Map<String, Set<DefaultConfigFileData>> configFileDataByType,
												 String revisionId) throws DataStoreException;

}
