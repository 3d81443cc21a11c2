/*
 * Checks configuration files picked for import and writes them into the configuration database
 * tables. checkImportCandidates runs a fixed chain of checks on each candidate, sets a status and
 * message on it, and stops at the first failure; a candidate that passes every check becomes
 * READY. doInsertCandidate accepts only READY candidates, so the checks must run first; it loads
 * the file's text or bytes and stores them as an "uncommitted" row through insertConfiguration.
 * Only the size limit and the large-file flag live on the instance; every other member is static.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class ConfigInsert {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Size limit in bytes, read once from the environment; zero or a negative value means no
	 * limit, because the check needs it to be greater than zero.
	 */
	private final long maxFileSize;
	/**
	 * Set when a candidate in the latest checkImportCandidates run exceeds maxFileSize; each run
	 * resets it.
	 */
	private boolean largeFileEncountered = false;

	public ConfigInsert() {
		// The value is in megabytes and may have a fraction, so "2.5" becomes 1024 * 1024 * 2.5 =
		// 2621440 bytes. An absent or unparsable value leaves -1, which turns the limit off.
		final String maxFileSizeMB = System.getenv("maxConfigFileSizeMB");
		long maxSize = -1l;
		if (maxFileSizeMB != null) try {
			maxSize = (long) (1024d * 1024d * Double.parseDouble(maxFileSizeMB));
		}
		catch (NumberFormatException e) {
			log.error("Error parsing maxFileSize " + maxFileSizeMB, e);
		}
		this.maxFileSize = maxSize;
	}

	/**
	 * Returns true as soon as any row matched on the file's config type holds a value that differs
	 * from it in letter casing. A matching row, or no row at all, gives false. The connection is
	 * always closed.
	 */
	private static boolean isDescriptorInconsistent(File file, ConfigurationNode node) throws SQLException, DataStoreException {
		final String tableName = node.getTableName();
		final String columnName = node.getColumnName();
		// The config type comes from the file and node, so the lookup compares the file's spelling
		// with the spelling already stored in the table.
		final String configType = ConfigManFileOperations.getConfigType(file, node);
		String sql = "SELECT " + columnName + " FROM " + tableName + " WHERE " + columnName + 
			" = ? AND expiryTime > ?";

		final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
		try {
			ExtendedPreparedStatement pstmt = connection.prepareStatement(sql);
			pstmt.setString(columnName, configType);
			// Use transaction start time plus 1 day to prevent expired descriptors to be returned
			pstmt.setTimestamp("expiryTime", connection.getTransactionStartTime() + 86400000L);
			try {
				final ResultSet rs = pstmt.executeQuery();
				try {
					while(rs.next()) {
						// The WHERE clause uses the same value, so any row found here differs from
						// it only in a way that the database's comparison ignores, such as letter
						// case.
						if (!rs.getString(1).equals(configType)) {
							return true;
						}
					}
				}
				finally{rs.close();}
			}
			finally{pstmt.close();}
		} finally {
			connection.close();
		}
		return false;
	}

	/**
	 * Uses the candidate's in-memory content when it has any, and only otherwise reads the file. A
	 * read failure or an exception from validation is logged and gives false rather than being
	 * thrown.
	 */
	private static boolean primaryValidationCheck(ConfigFileImportCandidate configFileCandidate){
		String fileContent = null;
		if (configFileCandidate.getFileContent() != null) {
			fileContent = configFileCandidate.getFileContent();
		} else {
			try {
				fileContent = FileUtils.readText(configFileCandidate.getImportFile());
			} catch (Exception e1) {
				log.warn("Import.Warn: import of file failed: " + configFileCandidate, e1);
				return false;
			}
		}

		try {
			if (ConfigValidate.importValidationCheckCastor(configFileCandidate.getConfigType(), fileContent)){
				return true;
			}
		} catch (Exception e) {
			log.warn("Import.Warn: import of file failed: " + configFileCandidate, e);
		}
		return false;
	}

	public static void insertConfiguration(String tableName, String configId, String description, String version,
		ConfigFileTypeSimpleType fileType, String name, Integer synchLevel, String textContent, byte[] bytes) throws Exception {
		// The file type picks the target: binary types go to a blob in the data column, text types
		// go in as a string.
		final boolean isBinary = !ConfigurationNode.isTextConfigFileType(fileType);
		final String creationUserId = FewsSqlUtils.getTruncatedUserId();

		final String idName = ConfigFileDetails.getIDName(tableName);
		// Before an "uncommitted" row is written, the earlier uncommitted row with the same id is
		// deleted and committed, so at most one uncommitted row per id comes from this path.
		if (version == "uncommitted") {
			ConfigConnection.getDataSource().execute(
				"DELETE FROM " + tableName + " WHERE " + idName +"=? AND version=?",
				(BiConsumer<ExtendedConnection, ExtendedPreparedStatement>)(connection, pstmt) -> {
					pstmt.setString(idName, configId);
					pstmt.setString("version", "uncommitted"); //$NON-NLS-1$
					pstmt.executeUpdate();
					
					connection.commit();
				}
			);
		}
		// The id and data column names depend on the table, through ConfigFileDetails.
		final String dataColumnName = ConfigFileDetails.getDataColumnName(tableName);
		final String query = "INSERT INTO " + tableName + "(" + idName + " , version, name, description, creationUserId, " + dataColumnName +
			", expiryTime, synchLevel)";
		ConfigConnection.getDataSource().execute(
			query,
			(Consumer<ExtendedPreparedStatement>) pstmt -> {
				pstmt.setString(idName, configId);
				pstmt.setString("version", version); //$NON-NLS-1$ 
				pstmt.setString("name", name); //$NON-NLS-1$
				pstmt.setString("description", description); //$NON-NLS-1$
				pstmt.setString("creationUserId", creationUserId); //$NON-NLS-1$
				if (isBinary) {
					pstmt.setBlob(dataColumnName, bytes); //$NON-NLS-1$
				} else {
					pstmt.setString(dataColumnName, textContent);
				}
				// New rows get an expiry far in the future, so queries that filter on expiryTime,
				// such as isDescriptorInconsistent, treat them as live.
				pstmt.setTimestamp("expiryTime", DateUtils.YEAR2100); //$NON-NLS-1$ 
				pstmt.setInt("synchLevel", synchLevel);
				FewsSqlUtils.commitInsert(pstmt);
			}
		);
	}

	/**
	 * Works on the caller's connection and calls executeInsert rather than commitInsert, so
	 * committing or rolling back is left to the caller. Unlike insertConfiguration, it deletes no
	 * earlier uncommitted row first.
	 */
	public static void insertConfigurationWithinTransaction(ExtendedConnection connection, String descriptionPrefix, String tableName, String configId, String description, String version,
			ConfigFileTypeSimpleType fileType, String name, Integer synchLevel, String textContent, byte[] bytes) throws Exception {
		final boolean isBinary = !ConfigurationNode.isTextConfigFileType(fileType);
		final String creationUserId = FewsSqlUtils.getTruncatedUserId();

		final String idName = ConfigFileDetails.getIDName(tableName);
		final String dataColumnName = ConfigFileDetails.getDataColumnName(tableName);
		final String query = "INSERT INTO " + tableName + "(" + idName + " , version, name, description, creationUserId, " + dataColumnName +
			", expiryTime, synchLevel)";
		try (ExtendedPreparedStatement pstmt = connection.prepareStatement(query)) {
			pstmt.setString(idName, configId);
			pstmt.setString("version", version); //$NON-NLS-1$ 
			pstmt.setString("name", name); //$NON-NLS-1$
			// A non-null prefix is joined to the description with a slash, so prefix "import" and
			// description "grid" store "import/grid".
			pstmt.setString("description", descriptionPrefix != null ? descriptionPrefix + "/" + description : description); //$NON-NLS-1$
			pstmt.setString("creationUserId", creationUserId); //$NON-NLS-1$
			if (isBinary) {
				pstmt.setBlob(dataColumnName, bytes); //$NON-NLS-1$
			} else {
				pstmt.setString(dataColumnName, textContent);
			}
			pstmt.setTimestamp("expiryTime", DateUtils.YEAR2100); //$NON-NLS-1$ 
			pstmt.setInt("synchLevel", synchLevel);
			FewsSqlUtils.executeInsert(pstmt);
		}
	}

	public static void insertDefaultConfiguration(String configType, String idName, String configId, String defaultVersion) throws Exception {
		// Insert into the Default<configType> table, update the default version if that fails
		try {
			ConfigConnection.getDataSource().execute(
				"INSERT INTO Default" + configType + " (" + idName + ", defaultVersion, newVersion)",
				(Consumer<ExtendedPreparedStatement>) pstmt -> {
					pstmt.setString(idName, configId);
					pstmt.setString("defaultVersion", defaultVersion);
					// A newly inserted default row starts with newVersion 0.
					pstmt.setInt("newVersion", 0);
					
					FewsSqlUtils.commitInsert(pstmt);
				}
			);
		} catch (SQLException e) {
			ConfigDataAccess.updateDefaultVersion(configType, idName, configId, defaultVersion);
		}
	}

	/**
	 * Decides whether a file whose root element names childXmlConfigType may go under parentNode.
	 * A null childTypes list allows every type.
	 */
	private static boolean checkAllowableChild(ConfigurationNode parentNode, String childXmlConfigType) {
		String[] childTypes = parentNode.getChildTypes();
		if (childTypes == null) {
			return true;
		}
		// If this is a dummy node, use parent node instead (Dummy node has node type 'null')
		if (childTypes.length == 1 && childTypes[0] == null && parentNode.getParent() instanceof ConfigurationNode) {
			return checkAllowableChild((ConfigurationNode) parentNode.getParent(), childXmlConfigType);
		}
		// SAME_TYPE_CHILD is compared by reference. It means the children must have the parent's
		// own config type, which may first have to be read from the stored content of the active
		// version.
		if (parentNode.getChildTypes() == ConfigurationNode.SAME_TYPE_CHILD) {
			String nodeName = parentNode.toString();
			String tableName = parentNode.getTableName();
			String columnName = parentNode.getColumnName();
			String activeVersion = parentNode.getActiveVersion();
			String configType = parentNode.getConfigType();

			// Without an active version there is no stored content to read the type from, so the
			// check fails.
			if (activeVersion == null){
				log.error("No active version for configuration " + nodeName + ". Cannot determine configType. " +
						"Please import from parent level");
				return false;
			}

			if (configType == null) {
				try {
					String contentFromDb = ConfigDataAccess.retrieveContentFromDB(tableName, columnName, nodeName, activeVersion);
					configType = ConfigManFileOperations.getType(contentFromDb);
					
					if (configType == null) {
						log.error("Error trying to get ConfigType for parentNode ");
						return false;
					}
					// The type found is stored on the node, so later calls skip the database read.
					parentNode.setConfigType(configType);
				} catch (Exception e) {
					log.error("Error trying to get ConfigType for parentNode ", e);
					return false;
				}
			}
			// parentNode has childTypes equal to its configType
			String[] childConfigTypes = { configType };
			// The marker is replaced by a one-element list, so the loop below handles this case
			// like an explicit list.
			parentNode.setChildTypes(childConfigTypes);
			childTypes = parentNode.getChildTypes();
		}
		if (childTypes != null) {
			for (String childType : childTypes) {
				if (childType == null) {
					log.error("Error trying to get ConfigType for parentNode ");
					return false;
				}
				// The match ignores case, so a child type "Topology" allows a file of type
				// "topology".
				if (childType.equalsIgnoreCase(childXmlConfigType)) {
					return true;
				}
			}
		}
		log.warn("Import.Warn: import failed as file type " + childXmlConfigType + " incompatible with node " + parentNode);
		return false;
	}

	public void checkImportCandidates(ConfigFileImportCandidate[] candidates, ProgressMonitorPlus progressMonitor){
		// One step more than the number of candidates; progress is set to each candidate's index
		// before it is checked.
		progressMonitor.setMaximum(candidates.length + 1);
		largeFileEncountered = false;
		for (int fileCount = 0; fileCount < candidates.length; fileCount ++) {
			ConfigFileImportCandidate candidate = candidates[fileCount];
			if (candidate == null) {
				continue;
			}
			final File importFile = candidate.getImportFile();
			progressMonitor.setNote(importFile.getName());
			progressMonitor.setProgress(fileCount);
			final ConfigurationNode node = candidate.getNode();
			// Every candidate starts out unselected; only one that reaches READY, has changed and
			// has no newer version is selected again below.
			candidate.setSelected(false);

			try {
				final String configType = ConfigManFileOperations.getConfigType(importFile, node);
				// For ReportTemplates, a config type already set on the candidate is kept when it
				// equals the type from the file with the extension stripped; in any other case the
				// type from the file replaces it.
				if (!node.getTableName().equals("ReportTemplates") || !candidate.getConfigType().equals(FileUtils.getNameWithoutExt(configType))) {
					candidate.setConfigType(configType);
				}
			} catch (DataStoreException e) {
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, "Cannot retrieve config type from filename"); //$NON-NLS-1$
				candidate.setStatusException(e);
				continue;
			}

			candidate.setTableName(node.getTableName());

			// check this node has children of correct type
			if (!node.isTitleNode() &&
						!candidate.getConfigType().equals(node.toString()) &&
					!(node.getTableName().equals("ReportTemplates") &&
							candidate.getConfigType().equals(FileUtils.getNameWithoutExt(node.toString())))){
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INCOMPATIBLE_TYPE, "Config type is incompatible with node " + node);
				continue;
			}

			// check case consistency with descriptors
			try {
				final boolean descriptorInconsistent = isDescriptorInconsistent(importFile, node);
				if (descriptorInconsistent) {
					candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, "Filename casing inconsistent with existing config type"); //$NON-NLS-1$
					continue;
				}
			} catch (Exception e) {
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_EXCEPTION, "Cannot check file: an exception occurred"); //$NON-NLS-1$
				candidate.setStatusException(e);
				continue;
			}

			// The remaining checks run in this order: extension, XML content, zip validity and
			// allocation, then size. checkXmlContent sets its own status whenever it returns
			// false.
			if (!ConfigManFileOperations.hasValidExtension(importFile, node.getFileType())) {
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INVALID_EXTENSION, "Filename has invalid file extension");
			} else if (checkXmlContent(candidate, node)) {

				// check zip files
				if (node.getFileType() == ConfigFileTypeSimpleType.ZIP) {
					try {
						// A zip that fails validation is repaired into a "fix_" copy in the same
						// folder, and the copy then replaces the original file on disk. If the
						// repair fails, the copy is removed and the candidate is marked as an
						// invalid zip.
						ZipUtils.validateZipFile(importFile);
					} catch (IOException e) {
						log.warn("Invalid zip file. Trying to fix file " + importFile);
						File fixedFile = new File(importFile.getParentFile(), "fix_" + importFile.getName());
						try {
							ZipUtils.fixZipFile(importFile, fixedFile);
							FileUtils.move(fixedFile, importFile, StandardCopyOption.REPLACE_EXISTING);
							log.warn("Successfully fixed file " + importFile);
							candidate.setDescription("Successfully fixed file");
						} catch (Exception e1) {
							log.warn("Failed to fix file " + importFile + ". " + ExceptionUtils.getMessage(e1), e1);
							try {
								FileUtils.deleteIfExists(fixedFile);
							} catch (IOException e2) {
								log.error(e.getMessage(), e2);
							}
							candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INVALID_ZIP_FILE, "Invalid zip file");
							candidate.setStatusException(e);
							continue;
						}
					}
					// check that a byte array of the file size can be allocated
					try {
						try {
							// The array is allocated only to test that the whole file would fit in
							// memory. The long is cast to int, so a file of more than
							// Integer.MAX_VALUE bytes yields a wrong or negative size.
							byte[] ignored = new byte[(int)importFile.length()];
						} catch (OutOfMemoryError wrapper) {
							// OutOfMemoryError is an Error, not an Exception, so it is wrapped
							// here to reach the catch below.
							throw new Exception(wrapper.getMessage(), wrapper.getCause());
						}
					} catch (Exception e) { // catch NegativeArraySizeException and OutOfMemoryError ...
						candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_ZIP_FILE, "Zip file too large");
						candidate.setStatusException(e);
						candidate.setDescription("Try increasing memory of virtual machine.");
						continue;
					}
				}
				try {
					if (maxFileSize > 0l && importFile.length() > maxFileSize) {
						// The limit appears in megabytes with one decimal: 2621440 bytes gives
						// round(10 * 2.5) / 10 = 2.5.
						candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_CONFIG_FILE, "File exceeds maximum size of " + Math.round(10d * maxFileSize / (1024 * 1024)) / 10d + "Mb");
						candidate.setDescription("Please check and/or split config file");
						largeFileEncountered = true;
						continue;
					}
				} catch (Exception e) {
					candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_EXCEPTION, "Cannot check file: an exception occurred"); //$NON-NLS-1$
					candidate.setStatusException(e);
					continue;
				}

				// A READY candidate is selected only when its content differs from what is stored
				// and no newer version exists. It stays READY even when it is not selected.
				if (candidate.getDiffStatus() != ConfigFileImportCandidate.DiffStatus.UNCHANGED &&
							!candidate.newerVersionExists()) {
					candidate.setSelected(true);
				}
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_READY, "Ready");
			}
		}
	}

	/**
	 * For XML nodes this parses the root type into the candidate, runs the primary validation and
	 * checks the type against the node's allowed children, returning false at the first failure.
	 * Other file types get an empty XML type and always pass.
	 */
	private static boolean checkXmlContent(ConfigFileImportCandidate candidate, ConfigurationNode node) {
		if (node.getFileType() == ConfigFileTypeSimpleType.XML) {
			try {
				candidate.setXmlConfigType(ConfigManFileOperations.getType(candidate));
			} catch (SAXException e) {
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_EXCEPTION, "Cannot parse XML"); //$NON-NLS-1$
				candidate.setStatusException(e);
				return false;
			}
			if (!ConfigInsert.primaryValidationCheck(candidate)){
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_VALIDATION_FAILED, "XML Primary Validation failed"); //$NON-NLS-1$
				return false;
			}
			if (!ConfigInsert.checkAllowableChild(node, candidate.getXmlConfigType())) {
				candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_ILLEGAL_CHILD, "This type of configuration file is not allowed"); //$NON-NLS-1$
				return false;
			}
		} else {
			candidate.setXmlConfigType("");
		}
		return true;
	}

	/**
	 * Returns false, after logging, for a candidate that is not READY or whose insert fails. An
	 * exception is thrown only while the content is being read, before any insert.
	 */
	public static boolean doInsertCandidate(final ConfigFileImportCandidate candidate) throws Exception {
		if (candidate.getStatus() != ConfigFileImportCandidateStatus.STATUS_READY) {
			log.warn(candidate.getImportFile().getName() + ":" + candidate.getStatusMessage(), candidate.getStatusException());
			return false; // can only insert candidates ready to insert
		}
		final ConfigurationNode node = candidate.getNode();
		final String nodeId = node.toString();
		final String tableName = node.getTableName();
		final File importFile = candidate.getImportFile();
		String name = importFile.getName();
		// Files in a subdirectory keep their path relative to the node, joined with a slash, in
		// the stored name.
		if (candidate.isSubDir()) {
			name = candidate.getPathRelativeToNode() + "/" + name;
		}
		String configType = ConfigManFileOperations.getConfigType(importFile, node);
		// Same ReportTemplates rule as in checkImportCandidates, so the id stored here matches the
		// config type shown on the candidate.
		if (tableName.equals("ReportTemplates") && FileUtils.getNameWithoutExt(configType).equals(candidate.getConfigType())) {
			configType = candidate.getConfigType();
		}
		final boolean isTextConfigFileType = node.isTextConfigFileType();
		String textContent = null;
		byte[] bytes = null;
		if (isTextConfigFileType) {
			if (candidate.getFileContent() != null) {
				textContent = candidate.getFileContent();
			} else {
				// File text is decoded with the platform's default charset.
				textContent = IOUtils.readText(
					FileUtils.readBytes(importFile), importFile.getPath(), Charset.defaultCharset(), false);
			}
		} else {
			if (candidate.getFileBytes() != null) {
				bytes = candidate.getFileBytes();
			} else if (tableName.equals("MapLayers")) { //$NON-NLS-1$
				// MapLayers content is stored gzip-compressed, through getGZIPBytes.
				bytes = getGZIPBytes(importFile);
			} else {
				bytes = FileUtils.readBytes(importFile);
			}
			if (bytes != null && bytes.length == 0) {
				// An empty file is stored as the single byte Byte.MIN_VALUE (-128), so the stored
				// blob is never zero length.
				bytes = new byte[] { Byte.MIN_VALUE };
			}
		}

		// Every import writes the "uncommitted" version, so insertConfiguration replaces the
		// node's earlier uncommitted row.
		final String version = "uncommitted";
		// Under a title node the row id is the file's config type; under any other node it is the
		// node's own name. Every branch uses sync level 9.
		if (node.isTitleNode()) {
			if (candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.NEW) {

				// insert config
				boolean insertOk = true;
				try {
					insertConfiguration(tableName, configType, name, version,
						node.getFileType(), candidate.getDescription(), 9, textContent, bytes);
				} catch (SQLException e) {
					insertOk = false;
					log.warn("Import.Warn: error occurred when attempting to insert " + configType + " into table " + tableName + ". Check that the default table points to an existing configuration.", e);
				} catch (Exception e) {
					insertOk = false;
					log.warn("Import.Warn: error occurred when attempting to insert " + configType + " into table " + tableName, e);
				}
				if (!insertOk) {
					return false;
				}
				// set the new version as active on the matching child nodes
				for (int i = 0; i < node.getChildCount(); i++) {
					ConfigurationNode childNode = (ConfigurationNode) node.getChildAt(i);
					if (childNode.getUserObject().equals(candidate.getConfigType())) {
						childNode.setActiveVersion(version);
					}
				}
			} else {
				try {
					insertConfiguration(tableName, configType, name, version, node.getFileType(),
						candidate.getDescription(), 9, textContent, bytes);
				} catch (Exception e) {
					log.error("Import.Error: error occurred when attempting to insert " + importFile + " into table " + tableName, e);
					return false;
				}
			}

		} else {
			try {
				insertConfiguration(tableName, nodeId, name, version, node.getFileType(),
					candidate.getDescription(), 9, textContent, bytes);
			} catch (Exception e) {
				log.error("Import.Error: error occurred when attempting to insert " + importFile + " into table " + tableName, e);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A file that is already compressed is returned unchanged; any other file is gzipped in memory
	 * through a 1024-byte buffer.
	 */
	public static byte[] getGZIPBytes(File file) throws IOException {
		if (FileUtils.isCompressed(file)) {
			return FileUtils.readBytes(file);
		}
		else {
			try (ChunkedByteArrayOutputStream byteOut = new ChunkedByteArrayOutputStream()) {
				try (InputStream bufferedIn = FileUtils.newBufferedInputStream(file);
					 BufferedOutputStream gzipOut = new BufferedOutputStream(new GZIPOutputStream(new BufferedOutputStream(byteOut)))) {

					IOUtils.copy(bufferedIn, gzipOut, new byte[1024]);
					
					gzipOut.flush();
				}

				// The gzip stream was closed by the inner try block, which writes the gzip
				// trailer, so the bytes read here form a complete gzip stream.
				return byteOut.toByteArray();
			}
		}
	}
	
	/**
	 * Reports only the latest checkImportCandidates run, since each run resets the flag.
	 */
	public boolean isLargeFileEncountered() {
		return largeFileEncountered;
	}
}
