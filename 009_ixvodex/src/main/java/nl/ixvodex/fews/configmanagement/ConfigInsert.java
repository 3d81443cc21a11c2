/*
 * Checks candidate configuration files against the tree node they are being imported into, then
 * writes the accepted ones into that node's database table. checkImportCandidates runs the checks
 * in a fixed order, and the first failing check sets the candidate's status and message. Only
 * fully passing candidates become READY, and only changed ones without a newer version are
 * selected. doInsertCandidate then accepts only READY or case-insensitive-duplicate candidates and
 * hands their content, as text or as a stream, to ConfigInsertNoGUI. The largeFileEncountered flag
 * is reset and set by each checking run and read back through isLargeFileEncountered;
 * insertConfigurationWithinTransaction is a separate static path that writes one row on a
 * caller-supplied connection.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.fews.common.configupload.ConfigInsertNoGUI;
import nl.ixvodex.fews.common.configupload.ConfigManFileOperationsNoGUI;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_CASE_INSENSITIVE_DUPLICATE;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_EMPTY_FILE;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_EXCEPTION;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_ILLEGAL_CHILD;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_INCOMPATIBLE_TYPE;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_INVALID_EXTENSION;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_READY;
import static nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus.STATUS_VALIDATION_FAILED;

/**
 * Class to perform the insertion of configuration into the FEWS database.
 */
public final class ConfigInsert
{
	private static final Logger log = LogManager.getLogger();
	/**
	 * Size limit in bytes, or -1 when no limit is configured; only a positive value is enforced by
	 * checkImportCandidates.
	 */
	private final long maxFileSize;
	private final ConfigDataAccess configDataAccess;
	private final ConfigInsertNoGUI configInsertNoGUI;
	/**
	 * True when the most recent checkImportCandidates run rejected at least one file for exceeding
	 * maxFileSize.
	 */
	private boolean largeFileEncountered = false;
	private ExtendedDataSource dataSource;

	/**
	 * Reads the optional environment variable maxConfigFileSizeMB as megabytes, which may be
	 * fractional.
	 */
	public ConfigInsert(ExtendedDataSource dataSource)
	{
		this.dataSource = dataSource;
		final String envMaxFileSize = SystemUtils.getenv("maxConfigFileSizeMB");
		long maxFileSize = -1;
		if (envMaxFileSize != null)
		{
			try
			{
				// For example "2.5" gives 1024 * 1024 * 2.5 = 2621440 bytes; the cast drops any
				// fractional byte, and a value that does not parse is logged and leaves the limit
				// at -1.
				maxFileSize = (long) (1024 * 1024 * Double.parseDouble(envMaxFileSize));
			}
			catch (NumberFormatException e)
			{
				log.error("Error parsing maxFileSize %s %s", envMaxFileSize, e);
			}
		}

		this.maxFileSize = maxFileSize;
		// Used by checkAllowableChild to read a parent's stored content when its config type is
		// still unknown.
		configDataAccess = new ConfigDataAccess(dataSource, ConfigManagementApplication.getConfigGroupList());
		configInsertNoGUI = new ConfigInsertNoGUI(dataSource);
	}

	/**
	 * Builds the row from the arguments: the description is prefixed as "userName/description"
	 * when a user name is given, and the expiry time is fixed to DateUtils.YEAR2100. Text config
	 * types fill the data column with textContent and all other types with blobContent.
	 */
	public static void insertConfigurationWithinTransaction(ExtendedConnection connection, String userName, String tableName,
						String id, String description, String version, ConfigFileTypeSimpleType configType, String name, Integer synchLevel, String textContent, byte[] blobContent)
					throws Exception
	{
		final boolean isBinary = !ConfigGroup.isTextConfigFileType(configType);
		final String creationUserId = FewsSqlUtils.getTruncatedUserId();
		final String idColumnName = ConfigFileDetails.getIDName(tableName);
		final String dataColumnName = ConfigFileDetails.getDataColumnName(tableName);

		// The statement text names only the target columns; each value is then set by the same
		// column name, so the setter names below must match this list.
		try(ExtendedPreparedStatement statement = connection.prepareStatement(String.format("INSERT INTO %s(%s , version, name, description, creationUserId, %s, expiryTime, synchLevel)", tableName, idColumnName, dataColumnName)))
		{
			statement.setString(idColumnName, id);
			statement.setString("version", version);
			statement.setString("name", name);
			statement.setString("description", (userName != null ? userName + "/" + description : description));
			statement.setString("creationUserId", creationUserId);

			if (isBinary)
				statement.setBlob(dataColumnName, blobContent);
			else
				statement.setString(dataColumnName, textContent);

			statement.setTimestamp("expiryTime", DateUtils.YEAR2100);
			statement.setInt("synchLevel", synchLevel);
			FewsSqlUtils.executeInsert(statement);
		}
	}

	/**
	 * Decides whether a file of fileToImportType may be placed under parentNode by matching it
	 * case-insensitively against the node's allowed child types. Null child types allow anything,
	 * and a single null entry defers the decision to the parent ConfigurationNode. The
	 * SAME_TYPE_CHILD marker means children must have the parent's own type.
	 */
	private boolean checkAllowableChild(ConfigurationNode parentNode, String fileToImportType)
	{
		String[] childTypes = parentNode.getChildTypes();
		if (childTypes == null)
			return true;
		// Example: child types {null} under a ConfigurationNode parent repeat the whole check one
		// level up, recursing until a node with concrete types or no types is reached.
		if (childTypes.length == 1 && childTypes[0] == null && parentNode.getParent() instanceof ConfigurationNode)
		{
			return checkAllowableChild((ConfigurationNode) parentNode.getParent(), fileToImportType);
		}
		// This is a reference comparison, so only the exact SAME_TYPE_CHILD array triggers this
		// branch, not an equal copy.
		if (parentNode.getChildTypes() == ConfigurationNode.SAME_TYPE_CHILD)
		{
			String id = parentNode.getConfigKey();
			String table = parentNode.getTableName();
			String column = parentNode.getColumnName();
			String version = parentNode.getActiveVersion();
			String parentType = parentNode.getConfigType();

			// Without an active version there is no stored content to read the parent's type from,
			// so the import is refused.
			if (version == null)
			{
				log.error("No active version for configuration " + id + ". Cannot determine configType. Please import from parent level");
				return false;
			}

			if (parentType == null)
			{
				try
				{
					// The type is parsed from the stored content of the active version and cached
					// on the node, so later calls skip the database read.
					String fileContent = configDataAccess.retrieveContentFromDB(table, column, id, version);
					parentType = ConfigManFileOperationsNoGUI.getType(fileContent);
					if (parentType == null)
					{
						log.error("Error trying to get ConfigType for parentNode ");
						return false;
					}
					else
						parentNode.setConfigType(parentType);
				}
				catch (Exception e)
				{
					log.error("Error trying to get ConfigType for parentNode %s", e);
					return false;
				}
			}

			// Replacing the marker with the resolved type means that later calls on this node go
			// straight to the comparison loop.
			parentNode.setChildTypes(new String[] { parentType });
			childTypes = parentNode.getChildTypes();
		}

		if (childTypes != null)
		{
			for (String allowableType : childTypes)
			{
				// A null entry reaching this point, for example {null} when the parent is not a
				// ConfigurationNode, rejects the file.
				if (allowableType == null)
				{
					log.error("Error trying to get ConfigType for parentNode ");
					return false;
				}
				if (allowableType.equalsIgnoreCase(fileToImportType))
				{
					return true;
				}
			}
		}
		String joinedAllowableTypes = TextUtils.join(childTypes, ", ");
		log.warn("Import.Warn: import failed as xml file type " + fileToImportType + " incompatible with node " + parentNode + "\n" +
						"Allowable xml file type(s): " + joinedAllowableTypes);
		return false;
	}

	/**
	 * Validates each candidate and records a status. Null entries are skipped, and every other
	 * candidate starts unselected, so only one that passes every check can end up selected. The
	 * progress maximum is one more than the number of candidates.
	 */
	public void checkImportCandidates(ConfigFileImportCandidate[] candidates, ProgressMonitorPlus progressBar)
	{
		progressBar.setMaximum(candidates.length + 1);
		largeFileEncountered = false;
		for (int i = 0; i < candidates.length; i++)
		{
			ConfigFileImportCandidate candidate = candidates[i];
			if (candidate == null)
				continue;

			File fileToImport = candidate.getImportFile();
			progressBar.setNote(fileToImport.getName());
			progressBar.setProgress(i);
			ConfigurationNode parentNode = candidate.getNode();

			candidate.setSelected(false);
			try
			{
				// A failure to derive the type from the file name stops all further checks for
				// this candidate.
				String filenameConfigType = ConfigFileMetaData.getConfigType(fileToImport, parentNode);
				// In ReportTemplates the candidate keeps its own type when that type equals the
				// filename-derived type with its extension removed; everywhere else the
				// filename-derived type replaces it.
				if(!parentNode.getTableName().equals("ReportTemplates") || !candidate.getConfigType().equals(FileUtils.getNameWithoutExt(filenameConfigType)))
					candidate.setConfigType(filenameConfigType);
			}
			catch (Exception e)
			{
				candidate.setStatusAndMessage(STATUS_INCONSISTENT_FILENAME, "Cannot retrieve config type from filename");
				candidate.setStatusException(e);
				continue;
			}
			candidate.setTableName(parentNode.getTableName());

			if (fileToImport.length() == 0)
				candidate.setStatusAndMessage(STATUS_EMPTY_FILE, "Empty files are not supported");
			else if (!parentNode.isTitleNode() && !candidate.getConfigType().equals(parentNode.toString())
				&& !(parentNode.getTableName().equals("ReportTemplates") && candidate.getConfigType().equals(FileUtils.getNameWithoutExt(parentNode.toString()))))
				candidate.setStatusAndMessage(STATUS_INCOMPATIBLE_TYPE, "Config type is incompatible with node " + parentNode);
			else if (!ConfigManFileOperationsNoGUI.hasValidExtension(fileToImport, parentNode.getFileType()))
				candidate.setStatusAndMessage(STATUS_INVALID_EXTENSION, "Filename has invalid file extension");
			else if (checkXmlContent(candidate, parentNode))
			{
				// jar files in the root config files get their manifest version as description
				if (TextUtils.equals("RootConfigFiles", candidate.getTableName()) && candidate.getImportFile().getName().endsWith(".jar"))
				{
					// When a manifest is found, the description becomes the implementation
					// version, then " #", then the sources version.
					final XManifest manifest = SystemUtils.getManifest(candidate.getImportFile());
					if (manifest != null)
						candidate.setDescription(manifest.getImplementationVersion() + " #" + manifest.getSourcesVersion());
				}

				// test whether files of type zip are valid
				if (parentNode.getFileType() == ConfigFileTypeSimpleType.ZIP && !fileToImport.isDirectory())
				{
					// Records the original validation error and is set only when the repair
					// attempt also fails.
					Exception zipCheckException = null;
					try
					{
						// Test whether zip file can be read successfully
						ZipUtils.validateZipFile(fileToImport);  // throws IOException if file is invalid zip file
					}
					catch (IOException e)
					{
						// attempt to repair zip file
						log.warn("Invalid zip file. Trying to fix file " + fileToImport);
						// The repaired copy is written beside the original with a "fix_" prefix
						// and, on success, moved over the original, so the import file itself is
						// changed.
						File fixedFile = new File(fileToImport.getParentFile(), "fix_" + fileToImport.getName());
						try
						{
							ZipUtils.fixZipFile(fileToImport, fixedFile); // Try to fix zip file
							FileUtils.move(fixedFile, fileToImport, REPLACE_EXISTING); // success
							log.warn("Successfully fixed file " + fileToImport);
							candidate.setDescription("Successfully fixed file");
						}
						catch (Exception e1)
						{
							zipCheckException = e;
							log.warn("Failed to fix file %s. %s", fileToImport, e1);
							// Removes any partly written repaired copy so a later attempt starts
							// clean.
							try {FileUtils.deleteIfExists(fixedFile);} catch (IOException e2) {log.error(e2);}
						}
					}
					if (zipCheckException != null)
					{
						candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INVALID_ZIP_FILE, "Invalid zip file");
						candidate.setStatusException(zipCheckException);
						continue;
					}
					// Test whether zip file can be read into memory
					try
					{
						try
						{
							// The allocation only probes whether the whole file fits in memory;
							// any exception from it, or an OutOfMemoryError rethrown as an
							// Exception, is caught below and marks the file as too large.
							@SuppressWarnings("UnusedDeclaration")
							byte[] contents = new byte[(int) fileToImport.length()];  // will encounter out of memory error if it doesn't fit
						}
						catch (OutOfMemoryError e)
						{
							throw new Exception(e.getMessage(), e.getCause());
						}
					}
					catch (Exception e)
					{
						candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_ZIP_FILE, "Zip file too large");
						candidate.setStatusException(e);
						candidate.setDescription("Try increasing memory of virtual machine.");
						continue;
					}
				}
				try
				{
					// Example of the message: a limit of 2621440 bytes gives round(2621440 * 10 /
					// 1048576) / 10 = 2.5, shown as "2.5Mb".
					if (maxFileSize > 0 && fileToImport.length() > maxFileSize)  // Exceeds maximum
					{
						candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_CONFIG_FILE,
							"File exceeds maximum size of " + Math.round(maxFileSize * 10.0 / (1024 * 1024)) / 10.0 + "Mb");
						candidate.setDescription("Please check and/or split config file");
						largeFileEncountered = true;
						continue;
					}
				}
				catch (Exception e)
				{
					candidate.setStatusAndMessage(STATUS_EXCEPTION, "Cannot check file: an exception occurred");
					candidate.setStatusException(e);
					continue;
				}
				// A candidate already marked as a case-insensitive duplicate keeps that status and
				// stays unselected, though doInsertCandidate still accepts it.
				if (candidate.getStatus() != STATUS_CASE_INSENSITIVE_DUPLICATE)
				{
					// Only new or changed files for which no newer version exists are preselected;
					// unchanged READY files are left for the user to pick.
					if (candidate.getDiffStatus() != ConfigFileImportCandidate.DiffStatus.UNCHANGED && !candidate.newerVersionExists())
						candidate.setSelected(true);
					candidate.setStatusAndMessage(STATUS_READY, "Ready");
				}
			}
		}
	}

	/**
	 * Returns false after setting a status on the first failing step: the XML type cannot be
	 * parsed, primary validation fails, or the type is not an allowed child. Files that are not
	 * validatable XML pass, with an empty XML type.
	 */
	private boolean checkXmlContent(ConfigFileImportCandidate candidate, ConfigurationNode parentNode)
	{
		if (isValidatableXml(candidate, parentNode))
		{
			try
			{
				candidate.setXmlConfigType(getTypeFromCandidate(candidate));
			}
			catch (SAXException e)
			{
				candidate.setStatusAndMessage(STATUS_EXCEPTION, "Cannot parse XML");
				candidate.setStatusException(e);
				return false;
			}
			if (!ConfigInsertNoGUI.primaryValidationCheck(candidate.getImportFile(), candidate.getConfigType(), candidate.toString()))
			{
				candidate.setStatusAndMessage(STATUS_VALIDATION_FAILED, "XML Primary Validation failed");
				return false;
			}
			if (!isAllowableChild(candidate, parentNode))
			{
				candidate.setStatusAndMessage(STATUS_ILLEGAL_CHILD, "This type of configuration file is not allowed");
				return false;
			}
		}
		else
		{
			candidate.setXmlConfigType("");
		} // If not validatable xml, no type to verify
		return true;
	}

	/**
	 * Parses the content already held by the candidate when there is any; otherwise reads the
	 * import file.
	 */
	public static String getTypeFromCandidate(ConfigFileImportCandidate candidate) throws SAXException
	{
		return candidate.getFileContent() != null
			? ConfigManFileOperationsNoGUI.getType(candidate.getFileContent(), candidate.getImportFile())
			: ConfigManFileOperationsNoGUI.getType(candidate.getImportFile());
	}

	/**
	 * A file whose name ends in clientConfig.xml under RootConfigFiles bypasses the child-type
	 * rules.
	 */
	private boolean isAllowableChild(ConfigFileImportCandidate candidate, ConfigurationNode parentNode)
	{
		final boolean isRootConfigFile = TextUtils.equals("RootConfigFiles", parentNode.getTableName());
		final boolean isClientConfigXML = candidate.getImportFile().getName().endsWith("clientConfig.xml");
		if (isRootConfigFile && isClientConfigXML)
			return true;
		return checkAllowableChild(parentNode, candidate.getXmlConfigType());
	}

	/**
	 * Only XML nodes, plus files ending in clientConfig.xml under RootConfigFiles, are parsed and
	 * validated.
	 */
	private static boolean isValidatableXml(ConfigFileImportCandidate candidate, ConfigurationNode parentNode)
	{
		if (parentNode.getFileType() == ConfigFileTypeSimpleType.XML)
			return true;

		if (!TextUtils.equals("RootConfigFiles", parentNode.getTableName()))
			return false;

		return candidate.getImportFile().getName().endsWith("clientConfig.xml");
	}

	/**
	 * Inserts one candidate and returns true on success. Only READY or case-insensitive-duplicate
	 * candidates are inserted; others are logged and return false. Insert failures are logged and
	 * return false, but exceptions raised while preparing the content, such as deriving the type,
	 * reading the file or zipping a directory, propagate to the caller.
	 */
	public boolean doInsertCandidate(ConfigFileImportCandidate candidate) throws Exception
	{
		if (candidate.getStatus() == STATUS_CASE_INSENSITIVE_DUPLICATE ||
			candidate.getStatus() == STATUS_READY)
		{
			ConfigurationNode parentNode = candidate.getNode();
			String id = parentNode.getConfigKey();
			String table = parentNode.getTableName();
			File fileToImport = candidate.getImportFile();
			String version = fileToImport.getName();
			String fileContentAsString = null;
			FastBufferedInputStream fileContentAsInputStream = null;

			// Files from subdirectories get their relative path in front of the version, for
			// example "sub/a.xml" instead of "a.xml".
			if (candidate.isSubDir())
				version = candidate.getPathRelativeToNode() + "/" + version;

			// Derives the type from the file name again, applying the same ReportTemplates rule as
			// checkImportCandidates so both steps agree.
			String config_type = ConfigFileMetaData.getConfigType(fileToImport, parentNode);
			if(table.equals("ReportTemplates") && FileUtils.getNameWithoutExt(config_type).equals(candidate.getConfigType()))
				config_type = candidate.getConfigType();

			boolean textType = parentNode.isTextConfigFileType();
			if (textType) // Files of type text or xml have content converted to a string and a blank input stream.
			{
				if (candidate.getFileContent() != null)
				{
					fileContentAsString = candidate.getFileContent();
				}
				else
				{
					// read file with the platform default charset
					fileContentAsString = IOUtils.readText(FileUtils.readBytes(fileToImport), fileToImport.getPath(), Charset.defaultCharset(), false);
				}

			}
			else                      // Binary files are passed as an input stream
			{
				if (table.equals("MapLayers"))
				{   // MapLayers are uploaded gzipped
					byte[] fileAsZipBytes = ConfigInsertNoGUI.getGZIPBytes(fileToImport);
					fileContentAsInputStream = new FastByteArrayInputStream(fileAsZipBytes);
				}
				else if (candidate.getNode().getFileType() == ConfigFileTypeSimpleType.ZIP && fileToImport.isDirectory())
				{
					// A ZIP node given a directory is uploaded as a zip of that directory, built
					// in the temp directory under the directory's name after any stale file of
					// that name is removed.
					File zipFile = new File(SystemUtils.getTempDir(), fileToImport.getName());
					FileUtils.deleteIfExists(zipFile);
					try (ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newOutputStream(zipFile)))
					{
						ZipUtils.zipFiles(fileToImport, zipOutputStream);
					}
					fileContentAsInputStream = FileUtils.newBufferedInputStream(zipFile);
				}
				else
				{
					fileContentAsInputStream = FileUtils.newBufferedInputStream(fileToImport);
				}
			}

			// Passed as the fourth insert argument and, for new title-node entries, set as the
			// active version of matching child nodes.
			String state = "uncommitted";

			// Under a title node the row key is the config type; under any other node it is the
			// node's own config key.
			if (parentNode.isTitleNode())
			{
				if (candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.NEW)
				{
					try
					{
						configInsertNoGUI.insertConfiguration(table, config_type, version, state, parentNode.getFileType(), candidate.getDescription(),
							9, fileContentAsString, fileContentAsInputStream, candidate.getHash());
					}
					catch (SQLException e1)
					{
						log.warn("Import.Warn: error occurred when attempting to insert %s into table %s. Check that the default table points to an existing configuration. %s",
							config_type, table, e1);
						return false;
					}
					catch (Exception e)
					{
						log.warn("Import.Warn: error occurred when attempting to insert %s into table %s %s",
							config_type, table, e);
						return false;
					}
					finally
					{
						// Each insert branch closes the stream in its finally block, so the stream
						// is closed whether the insert succeeds or fails.
						ExceptionUtils.close(fileContentAsInputStream);
					}
					for (int i = 0; i < parentNode.getChildCount(); i++)
					{
						ConfigurationNode child = (ConfigurationNode) parentNode.getChildAt(i);
						// Children are matched on the candidate's own config type, which can
						// differ from config_type for ReportTemplates.
						if (child.getUserObject().equals(candidate.getConfigType()))
						{
							child.setActiveVersion(state);
						}
					}
				}
				else
				{
					try
					{
						configInsertNoGUI.insertConfiguration(table, config_type, version, state, parentNode.getFileType(), candidate.getDescription(),
							9, fileContentAsString, fileContentAsInputStream, candidate.getHash());
					}
					catch (Exception e)
					{
						log.error("Import.Error: error occurred when attempting to insert %s into table %s %s",
							fileToImport, table, e);
						return false;
					}
					finally
					{
						ExceptionUtils.close(fileContentAsInputStream);
					}
				}
			}
			else
			{
				try
				{
					configInsertNoGUI.insertConfiguration(table, id, version, state, parentNode.getFileType(), candidate.getDescription(),
						9, fileContentAsString, fileContentAsInputStream, candidate.getHash());
				}
				catch (Exception e)
				{
					log.error("Import.Error: error occurred when attempting to insert %s into table %s %s",
						fileToImport, table, e);
					return false;
				}
				finally
				{
					ExceptionUtils.close(fileContentAsInputStream);
				}
			}
			return true;
		}
		else
		{
			log.warn("%s:%s:%s", candidate.getImportFile().getName(), candidate.getStatusMessage(), candidate.getStatusException());
			return false;
		}
	}

	/**
	 * Reflects only the most recent checkImportCandidates run, because that method resets the flag
	 * at its start.
	 */
	public boolean isLargeFileEncountered()
	{
		return largeFileEncountered;
	}
}
