package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ChecksumUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ConfigFileImportCandidateNoGUI {
	public static final Clasz<ConfigFileImportCandidateNoGUI> clasz = Clasz.get(ConfigFileImportCandidateNoGUI.class);
	private static final Logger log = LogManager.getLogger();

	private static final String TAG_UNKNOWN = "unknown";

	private final ConfigDataAccess configDataAccess;
	private String newHash = null;

	public static String getRelativePathFromDir(final File aFile, final String stopDir)
	{
		String result = null;
		File file = aFile;

		while ((file = file.getParentFile()) != null)
		{
			final String name = file.getName();
			if (name.equals(stopDir))
			{
				return result;
			}
			result = (result == null)
					? name
					: name + "/" + result;

		}
		// Stop directory not found: retry with legacy folder names
		if (stopDir.contains("ColdStateFiles"))
		{
			return getRelativePathFromDir(aFile, "ColdStates");
		}
		if (stopDir.contains("CorrelationEventSetsFiles"))
		{
			return getRelativePathFromDir(aFile, "Correlationeventsetsfiles");
		}
		if (stopDir.contains("TravelTimesFiles"))
		{
			return getRelativePathFromDir(aFile, "Traveltimesfiles");
		}
		return null;
	}


	@SuppressWarnings("AccessingNonPublicFieldOfAnotherObject")
	@Override
	public String toString() {
		return FileUtils.getNameWithoutExt(configType) + " " + fileNameVersionTag + " default." + FileUtils.getFileExt(configType);
	}

	public static enum DiffStatus
	{
		UNKNOWN,
		NEW,
		CHANGED,
		UNCHANGED
	}

	private ExtendedDataSource dataSource;
	private final File importFile;
	private final String pathRelativeToNode;
	private final boolean fileNameDefaultTag;
	private final String fileNameVersionTag;
	private String tableName = TAG_UNKNOWN;
	private String configType = TAG_UNKNOWN;
	private String xmlConfigType = null;
	private String description = "";
	private int synchLevel = 0;
	private ConfigFileImportCandidateStatus status;
	private String statusMessage = null;
	private Exception statusException = null;
	private ConfigGroup configGroup = null;
	private boolean selected = true;

	private DiffStatus diffStatus = DiffStatus.UNKNOWN;
	private String diffedVersion = null;
	private boolean newerVersionExists = false;



	public ConfigFileImportCandidateNoGUI(final File importFile, final ConfigGroup configGroup,
										  final ExtendedDataSource dataSource,
										  final List<ConfigGroup> configGroups)
	{
		this.importFile = importFile;
		this.configGroup = configGroup;
		this.dataSource = dataSource;

		String version;
		boolean isDefault;

		try
		{
			final ConfigFileMetaDataNoGUI metaData = new ConfigFileMetaDataNoGUI(importFile, configGroup);
			version = metaData.getVersion();
			isDefault = metaData.isDefault();

			status = ConfigFileImportCandidateStatus.STATUS_UNCHECKED;
		}
		catch (Exception e)
		{
			version = "1.00";
			isDefault = false;
			status = ConfigFileImportCandidateStatus.STATUS_INVALID_FILENAME;
			statusException = e;
			statusMessage = e.getMessage();
		}
		fileNameVersionTag = version;
		fileNameDefaultTag = isDefault;
		pathRelativeToNode = getRelativePathFromDir(importFile, new File(configGroup.getSubDir()).getName());
		configDataAccess = new ConfigDataAccess(dataSource, configGroups);
	}


	public DiffStatus getDiffStatusFromVersion(final String version)
	{
		try
		{
			return determineDiffStatus(
					version,
					ConfigGroup.isTextConfigFileType(configGroup.getFileType()),
					importFile,
					configGroup.getTableName(),
					configGroup.getColumnName(),
                    configType);
		} catch (final Exception e)
		{
			log.error("Error in comparing config files %s", e);
			return DiffStatus.UNKNOWN;
		}
	}


	private DiffStatus determineDiffStatus(
	        final String version,
            final boolean textFile,
            final File newFile,
            final String groupTable,
            final String groupColumn,
            final String configType) throws Exception
	{
	    newHash = ChecksumUtils.toSha256(newFile);
		if (DefaultConfigFileData.isDeletedOrInactiveFileVersion(version))
		{
			return DiffStatus.NEW;
		}
		final boolean hasHashColumn = dataSource.getTableColumnNames(groupTable).contains("hash");
		if (isHashEqual(version, groupTable, groupColumn, configType, hasHashColumn)) {
			return DiffStatus.UNCHANGED;
		}
		return textFile
				? checkTextDiffAndHash(version, hasHashColumn, groupTable, groupColumn)
				: getBinaryDiffAndHash(version, hasHashColumn, groupTable, groupColumn);
	}

    private boolean isHashEqual(final
            String version,
            final String groupTable,
            final String groupColumn,
            final String configType,
            final boolean hasHashColumn) throws Exception {
	    if (!hasHashColumn) {
	        return false;
		}
		final String dbHash = configDataAccess.retrieveHashFromDB(groupTable, groupColumn, configType, version);
	    return TextUtils.equals(newHash, dbHash);
	}

	private DiffStatus getBinaryDiffAndHash(final String version,
											final boolean hasHashColumn,
											final String groupTable,
											final String groupColumn) throws Exception {
		final AtomicReference<String> blobHash = new AtomicReference<String>();
		configDataAccess.retrieveBlobFromDB(groupTable, groupColumn, configType, version, in -> {
			if (in == null)
			{
				log.error("ConfigFileImportCandidate: FileDiff called non-existing version " + version);
				blobHash.set(null);
				return;
			}
			blobHash.set(ChecksumUtils.toSha256(in));
		});
		final String newFileHash = blobHash.get();
		if (newFileHash == null) {
			return DiffStatus.CHANGED;
		}
		if (TextUtils.equals(this.newHash, newFileHash)) {
			if (hasHashColumn) {
				configDataAccess.updateHash(
						groupTable, groupColumn, configType, version, newFileHash);
			}
			return DiffStatus.UNCHANGED;
		} else {
			if (hasHashColumn) {
				configDataAccess.updateHash(
						groupTable, groupColumn, configType, version, newFileHash);
			}
			return DiffStatus.CHANGED;
		}
	}

    private DiffStatus checkTextDiffAndHash(
            final String version,
            final boolean hasHashColumn,
            final String groupTable,
            final String groupColumn) throws Exception
    {
        final String content = configDataAccess.retrieveContentFromDB(groupTable, groupColumn, configType, version);

        if (content.isEmpty())
        {
            log.error("ConfigFileImportCandidate: FileDiff called with non-existing version " + version);
            return DiffStatus.UNKNOWN;
        }

        if (textEquals(content, FileUtils.readText(importFile)))
        {
            if (hasHashColumn) {
                configDataAccess.updateHash(
                        groupTable, groupColumn, configType, version, newHash);
            }
            return DiffStatus.UNCHANGED;
        }
        else
        {
            return DiffStatus.CHANGED;
        }
    }

	public static boolean textEquals(String str1, String str2)
	{
		str1 = str1.replaceAll("([\\t]|[\\n]|[\\f]|[\\r]|[\\u000B])", "");
		str2 = str2.replaceAll("([\\t]|[\\n]|[\\f]|[\\r]|[\\u000B])", "");
		return TextUtils.equals(str1.trim(), str2.trim());
	}


	public String getDescription()
	{
		return description;
	}

	public void setDescription(final String description)
	{
		this.description = description;
	}

	public String getConfigType()
	{
		return configType;
	}

	public void setConfigType(final String configType)
	{
		this.configType = configType;
	}

	public boolean isSelected()
	{
		return selected;
	}

	public void setSelected(final boolean selected)
	{
		this.selected = selected;
	}

	public ConfigFileImportCandidateStatus getStatus()
	{
		return status;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(final String tableName)
	{
		this.tableName = tableName;
	}

	public File getImportFile()
	{
		return importFile;
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public void setStatusAndMessage(final ConfigFileImportCandidateStatus status, final String statusMessage)
	{
		this.status = status;
		this.statusMessage = statusMessage;
	}

	public String getXmlConfigType()
	{
		return xmlConfigType;
	}

	public void setXmlConfigType(final String xmlConfigType)
	{
		this.xmlConfigType = xmlConfigType;
	}

	public ConfigGroup getConfigGroup()
	{
		return configGroup;
	}

	public Exception getStatusException()
	{
		return statusException;
	}

	public void setStatusException(final Exception statusException)
	{
		this.statusException = statusException;
	}

	public boolean hasFileNameDefaultTag()
	{
		return fileNameDefaultTag;
	}

	public String getFileNameVersionTag()
	{
		return fileNameVersionTag;
	}

	public int getSynchLevel()
	{
		return synchLevel;
	}

	public void setSynchLevel(final int synchLevel)
	{
		this.synchLevel = synchLevel;
	}

	public boolean isSubDir()
	{
		return pathRelativeToNode != null;
	}

	public String getPathRelativeToNode()
	{
		return pathRelativeToNode;
	}

	public DiffStatus getDiffStatus()
	{
		return diffStatus;
	}

	public String getDiffedVersion()
	{
		return diffedVersion;
	}

	public boolean newerVersionExists()
	{
		return newerVersionExists;
	}

	public void setNewerVersionExists()
	{
		newerVersionExists = true;
	}

	public String getHash() {
		return newHash;
	}
}
