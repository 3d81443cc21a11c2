/*
 * Represents one configuration file found during an import, tied to the tree node whose
 * subdirectory it was found under, and works out whether it differs from the version that is
 * active in the database. The constructor takes a version tag and a default flag from
 * ConfigFileMetaData, or falls back to "1.00" with an invalid-filename status, and records the
 * folder path below the node's directory. doDiff, or getDiffStatusFromVersion, hashes the file
 * with SHA-256 and compares it with the active version: first by stored hash, then by text for
 * text files, or by hashing the stored blob for binary files. Other members hold the state that
 * the import review reads and sets.
 */
package nl.ixvodex.fews.configmanagement.fileimport;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.fews.common.configupload.DefaultConfigFileData;
import nl.ixvodex.fews.configmanagement.ConfigConnection;
import nl.ixvodex.fews.configmanagement.ConfigFileMetaData;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.configmanagement.ConfigManagementApplication;
import nl.ixvodex.fews.configmanagement.ConfigurationNode;
import nl.ixvodex.fews.configmanagement.DiffMatcher;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

//----------------------------------------------------------------------------------------------------------------------

public final class ConfigFileImportCandidate {
	public static final Clasz<ConfigFileImportCandidate> clasz = Clasz.get(ConfigFileImportCandidate.class);
	private static final Logger log = LogManager.getLogger();

	/**
	 * Marker held by tableName and configType until they are set; doDiff looks up the config type
	 * only while it still equals this value.
	 */
	private static final String TAG_UNKNOWN = "unknown"; // NON NLS

	private final ConfigDataAccess configDataAccess;
	/**
	 * SHA-256 of the import file, set on every determineDiffStatus call that gets as far as
	 * hashing; it stays null until then.
	 */
	private String newHash = null;

	public enum DiffStatus {
		UNKNOWN,
		NEW,
		CHANGED,
		UNCHANGED
	}

	private ConfigGroup configGroup = null;

	private final File importFile;
	private final ConfigurationNode node;

	/**
	 * Null when the file sits directly in the node's directory, or when no ancestor folder matches
	 * it; isSubDir relies on this.
	 */
	private final String pathRelativeToNode; // not path to subdir, but tree nodes reletative to parent tree node

	private final boolean fileNameDefaultTag;
	private final String fileNameVersionTag;

	private final byte[] fileBytes;
	private String fileContent;

	private String tableName = TAG_UNKNOWN;
	private String configType = TAG_UNKNOWN;
	private String xmlConfigType = null;
	private String description = ""; // NON NLS
	private int synchLevel = 0;

	/**
	 * Starts as STATUS_UNCHECKED, or as STATUS_INVALID_FILENAME when the file name metadata could
	 * not be read.
	 */
	private ConfigFileImportCandidateStatus status;
	private String statusMessage = null;
	private Exception statusException = null;

	private boolean selected = true;

	/**
	 * diffStatus and diffedVersion are written only by doDiff; getDiffStatusFromVersion leaves
	 * both alone.
	 */
	private DiffStatus diffStatus = DiffStatus.UNKNOWN;
	private String diffedVersion = null;

	/**
	 * One-way flag: setNewerVersionExists sets it, and nothing shown here clears it.
	 */
	private boolean newerVersionExists = false;

	//------------------------------------------------------------------------------------------------------------------

	public ConfigFileImportCandidate(final File importFile, final ConfigurationNode node, ExtendedDataSource dataSource) {
		this.importFile = importFile;
		this.node = node;
		this.fileContent = null;
		this.fileBytes = null;

		String fileVersionTag;
		boolean hasFileDefaultTag;
		try {
			final ConfigFileMetaData metaData = new ConfigFileMetaData(importFile, node);
			fileVersionTag = metaData.getVersion();
			hasFileDefaultTag = metaData.isDefault();
			status = ConfigFileImportCandidateStatus.STATUS_UNCHECKED;
		} catch (Exception ex) {
			fileVersionTag = "1.00";
			hasFileDefaultTag = false;
			status = ConfigFileImportCandidateStatus.STATUS_INVALID_FILENAME;
			statusException = ex;
			statusMessage = ex.getMessage();
		}

		this.fileNameVersionTag = fileVersionTag;
		this.fileNameDefaultTag = hasFileDefaultTag;
		// Only the last name of the node's subdirectory is matched, so a subdirectory
		// "A/ModuleConfigFiles" looks for an ancestor folder named "ModuleConfigFiles".
		this.pathRelativeToNode = getRelativePathFromDir(importFile,
			new File(node.getSubdirectory()).getName()); // closest dir with sub dir as name
		// Each candidate builds its own data access from the given data source and the
		// application's config group list.
		this.configDataAccess = new ConfigDataAccess(dataSource,
			ConfigManagementApplication.getConfigGroupList());
	}

	//------------------------------------------------------------------------------------------------------------------

	public String toString() {
		// Builds "<config type without extension> <version tag> default.<extension>"; for config
		// type "Foo.xml" and tag "1.00" the result is "Foo 1.00 default.xml", and " default." is
		// added whether or not the file carries the default tag.
		final String fileName = FileUtils.getNameWithoutExt(configType)
			+ " " + fileNameVersionTag
			+ " default." // NON NLS
			+ FileUtils.getFileExt(configType);
		return fileName;
	}

	//------------------------------------------------------------------------------------------------------------------

	private static String getRelativePathFromDir(final File file, final String directoryName) {
		// Walks up the file's ancestors and puts each folder name in front of the path until one
		// equals directoryName: for ".../ModuleConfigFiles/a/b/x.xml" the result is "a/b". A file
		// directly inside that folder gives null.
		String relativePath = null;
		File parent = file;
		while ((parent = parent.getParentFile()) != null) {
			final String parentName = parent.getName();
			if (parentName.equals(directoryName))
				break;
			relativePath = (relativePath == null) ? parentName : (parentName + "/" + relativePath); // NON NLS
		}
		// A null parent means no ancestor matched. Three directory names are then retried under a
		// different folder name. None of the retried names contains the substring that triggered
		// it ("ColdStates" lacks "ColdStateFiles", and the other two differ in case), so there is
		// at most one retry.
		if (parent == null) {
			if (directoryName.contains("ColdStateFiles"))
				return getRelativePathFromDir(file, "ColdStates"); // NON NLS
			else if (directoryName.contains("CorrelationEventSetsFiles"))
				return getRelativePathFromDir(file, "Correlationeventsetsfiles");
			else if (directoryName.contains("TravelTimesFiles"))
				return getRelativePathFromDir(file, "Traveltimesfiles");
			return null;
		}
		return relativePath;
	}

	//------------------------------------------------------------------------------------------------------------------

	public void doDiff(final String activeVersion) {
		// The version is recorded before anything can fail. On failure diffStatus keeps its
		// previous value, which is UNKNOWN on a first call.
		diffedVersion = activeVersion;
		try {
			// The config type is taken from the file only when nobody has set it yet, and it is
			// then kept for later calls.
			if (configType.equals(TAG_UNKNOWN))
				configType = ConfigManFileOperations.getConfigType(importFile, node);
			boolean textFile = ConfigGroup.isTextConfigFileType(node.getFileType());
			diffStatus = determineDiffStatus(activeVersion, textFile, importFile, node.getTableName(), node.getColumnName(), configType);
		} catch (final DataStoreException ex) {
			log.error("%s Cannot retrieve config type from filename. %s", // NON NLS
				ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, ex);
		} catch (final IOException ex) {
			log.error("Error reading configuration file %s %s", importFile, ex); // NON NLS
		} catch (Exception e) {
			log.error("Error in local datastore access %s", e); // NON NLS
		}
	}

	/**
	 * Like doDiff, this takes file type, table and column from the node, but leaves diffStatus and
	 * diffedVersion untouched. Any failure is logged and gives UNKNOWN.
	 */
	public DiffStatus getDiffStatusFromVersion(final String activeVersion) {
		// Uses configType as it stands; unlike doDiff it does not look it up when it still reads
		// "unknown".
		try {
			return determineDiffStatus(activeVersion, ConfigGroup.isTextConfigFileType(node.getFileType()), importFile,
				node.getTableName(), node.getColumnName(), configType);
		} catch (final DataStoreException ex) {
			log.error("%s Cannot retrieve config type from filename. %s", // NON NLS
				ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, ex);
		} catch (final IOException ex) {
			log.error("Error reading configuration file %s %s", importFile, ex); // NON NLS
		} catch (Exception e) {
			log.error("Error in local datastore access %s", e); // NON NLS
		}
		return DiffStatus.UNKNOWN;
	}

	//------------------------------------------------------------------------------------------------------------------
	private DiffStatus determineDiffStatus(String activeVersion, boolean textFile, File importFile,
		String tableName, String columnName, String configType) throws Exception {

		// The hash is taken first, so getHash has a value even when the result is NEW.
		newHash = ChecksumUtils.toSha256(importFile);

		// When the active version is deleted or inactive, the result is NEW without reading the
		// database.
		if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(activeVersion)) {
			return DiffStatus.NEW;
		}

		// Whether the table stores hashes is checked on every call from the table metadata, by
		// looking for a "hash" column.
		final boolean hashEnabled = ConfigConnection.getDataSource().getTableMetaData(tableName).containsColumn("hash"); //NON-NLS

		// A stored hash equal to the file's hash settles UNCHANGED without reading any content.
		if (isHashEqual(activeVersion, tableName, columnName, configType, hashEnabled)) {
			return DiffStatus.UNCHANGED;
		}

		// Text files are compared by content. For binary files, a hash column whose value differed
		// already means CHANGED. Only a table without a hash column needs the blob read and
		// hashed.
		if (textFile) {
			return checkTextDiffAndHash(activeVersion, hashEnabled, tableName, columnName);
		} else if (hashEnabled) {
			return DiffStatus.CHANGED;
		} else {
			return getBinaryDiffAndHash(activeVersion, hashEnabled, tableName, columnName);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private boolean isHashEqual(String activeVersion, String tableName, String columnName, String configType,
		boolean hashEnabled) throws Exception {

		// Without a hash column this always answers false, so the caller goes on to a full
		// comparison.
		if (hashEnabled) {
			String activeHash = configDataAccess.retrieveHashFromDB(tableName, columnName, configType, activeVersion);
			return TextUtils.equals(newHash, activeHash);
		}
		return false;
	}

	//------------------------------------------------------------------------------------------------------------------
	private DiffStatus getBinaryDiffAndHash(String activeVersion, boolean hashEnabled, String tableName,
		String columnName) throws Exception {

		// AtomicReference serves as a holder that the blob callback can write to.
		AtomicReference<String> activeHashReference = new AtomicReference<>();

		configDataAccess.retrieveBlobFromDB(tableName, columnName, configType, activeVersion, blob -> {
			InputStream in = (InputStream) blob;
			// A missing blob leaves the active hash null, and the comparison below then decides
			// the result.
			if (in == null) {
				log.error("ConfigFileImportCandidate: FileDiff called non-existing version " + activeVersion); // NON NLS
				activeHashReference.set(null);
				return;
			}
			activeHashReference.set(ChecksumUtils.toSha256(in));
		});

		final String activeHash = activeHashReference.get();

		// Compares the file's hash with the hash of the stored blob.
		if (TextUtils.equals(newHash, activeHash)) {
			if (hashEnabled) {
				configDataAccess.updateHash(tableName, columnName, configType, activeVersion, activeHash);
			}
			return DiffStatus.UNCHANGED;
		} else {
			if (hashEnabled) {
				configDataAccess.updateHash(tableName, columnName, configType, activeVersion, activeHash);
			}
			return DiffStatus.CHANGED;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	private DiffStatus checkTextDiffAndHash(String activeVersion, boolean hashEnabled, String tableName,
		String columnName) throws Exception {
		// An empty result is read as "no such version", and UNKNOWN is returned.
		String activeContent = configDataAccess.retrieveContentFromDB(tableName, columnName, configType, activeVersion);

		if (activeContent.isEmpty()) {
			log.error("ConfigFileImportCandidate: FileDiff called with non-existing version " + activeVersion); // NON NLS
			return DiffStatus.UNKNOWN;
		}

		// The import file is read again here and compared as text with DiffMatcher.textEquals, not
		// byte by byte.
		if (DiffMatcher.textEquals(activeContent, FileUtils.readText(importFile))) {
			if (hashEnabled) {
				// On a match the file's hash is stored, so the next diff of this version can stop
				// at isHashEqual.
				configDataAccess.updateHash(tableName, columnName, configType, activeVersion, newHash);
			}
			return DiffStatus.UNCHANGED;
		} else {
			// Differing text leaves the stored hash unchanged.
			return DiffStatus.CHANGED;
		}
	}

	//------------------------------------------------------------------------------------------------------------------

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getConfigType() {
		return configType;
	}

	public void setConfigType(final String configType) {
		this.configType = configType;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}

	public ConfigFileImportCandidateStatus getStatus() {
		return status;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(final String tableName) {
		this.tableName = tableName;
	}

	public File getImportFile() {
		return importFile;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusAndMessage(final ConfigFileImportCandidateStatus status, final String statusMessage) {
		this.status = status;
		this.statusMessage = statusMessage;
	}

	public String getXmlConfigType() {
		return xmlConfigType;
	}

	public void setXmlConfigType(final String xmlConfigType) {
		this.xmlConfigType = xmlConfigType;
	}

	public ConfigurationNode getNode() {
		return node;
	}

	public ConfigGroup getConfigGroup() {
		return configGroup;
	}

	public Exception getStatusException() {
		return statusException;
	}

	public void setStatusException(final Exception statusException) {
		this.statusException = statusException;
	}

	public boolean hasFileNameDefaultTag() {
		return fileNameDefaultTag;
	}

	public String getFileNameVersionTag() {
		return fileNameVersionTag;
	}

	public int getSynchLevel() {
		return synchLevel;
	}

	public void setSynchLevel(int synchLevel) {
		this.synchLevel = synchLevel;
	}

	public byte[] getFileBytes() {
		return ObjectUtils.unsafe(fileBytes);
	}

	public String getFileContent() {
		return fileContent;
	}

	/**
	 * True whenever a relative folder path was found, including one found through the alternate
	 * directory names.
	 */
	public boolean isSubDir() {
		return pathRelativeToNode != null;
	}

	public String getPathRelativeToNode() {
		return pathRelativeToNode;
	}

	public DiffStatus getDiffStatus() {
		return diffStatus;
	}

	public String getDiffedVersion() {
		return diffedVersion;
	}

	public boolean newerVersionExists() {
		return newerVersionExists;
	}

	public void setNewerVersionExists() {
		newerVersionExists = true;
	}

	/**
	 * Null until a diff has run past the hashing step.
	 */
	public String getHash() { return newHash; }

	public ConfigDataAccess getConfigDataAccess() {
		return configDataAccess;
	}
}
