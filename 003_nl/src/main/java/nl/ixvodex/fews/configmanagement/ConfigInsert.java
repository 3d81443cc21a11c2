/*
 * Checks import candidates and then inserts the ones that pass into the config management
 * database. checkImportCandidates runs a fixed chain of checks on each candidate: config type from
 * the file name, type against the node, name casing against the database, extension, XML content
 * and allowed child type, zip repair, memory and size limits. It writes a status and message onto
 * each candidate, and selects a candidate only when all checks pass and the file is changed.
 * doInsertCandidate later inserts only candidates whose status is READY or
 * CASE_INSENSITIVE_DUPLICATE, and passes the file content to ConfigInsertNoGUI.
 * insertConfigurationWithinTransaction is a separate static insert that runs on a connection the
 * caller supplies.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.fews.common.configupload.ConfigFileImportCandidateStatus;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.fews.common.configupload.ConfigInsertNoGUI;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XManifest;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.swing.ProgressMonitorPlus;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * <p>Checks and inserts configuration files into the Database</p>
 */

public class ConfigInsert {

    /**
     * The size limit comes from the environment variable maxConfigFileSizeMB, in megabytes. For
     * example "2.5" gives 2.5 * 1048576 = 2621440 bytes. If the variable is absent the limit stays
     * -1, which turns the size check off.
     */
    public ConfigInsert(ExtendedDataSource database) {
        super();
        dataSource = database;
        String maxFileSizeStr = SystemUtils.getenv("maxConfigFileSizeMB");
        long maxSize = -1;
        if (maxFileSizeStr != null) {
            try {
                // value is given in MB
                maxSize = (long) (Double.parseDouble(maxFileSizeStr) * 1048576.0);
            }
            catch (NumberFormatException nfe) {
                // A value that cannot be parsed is only logged, so maxSize stays -1 and files of
                // any size are accepted.
                log.error("Error parsing maxFileSize %s %s", maxFileSizeStr, nfe);
            }
        }
        maxFileSize = maxSize;
        // checkAllowableChild uses configDataAccess to read a parent's stored content when it has
        // to work out a same-type child.
        configDataAccess = new ConfigDataAccess(database,ConfigManagementApplication.getConfigGroupList());
        configInsertNoGUI = new ConfigInsertNoGUI(database);
    }

    /**
     * Determines whether the specified file is inconsistent with the config types in the table
     *
     * @param f
     * @param node
     * @return true if an inconsistent filename is found
     */


    private static boolean isDescriptorInconsistent(File f, ConfigurationNode node) throws Exception {
        // Returns true when a row found for the file's config type differs from it, which is a
        // difference in case where the database compares ignoring case. No matching rows gives false.
        final String tableName = node.getTableName();
        final String columnName = node.getColumnName();
        final String configType = ConfigManFileOperations.getConfigType(f, node);

        // Any single quote in the config type is doubled so the value stays inside one SQL string
        // literal. The expiry time is bound as a parameter, so only rows still valid one day after
        // the transaction start are compared.
        final String sql = "SELECT " + columnName +
                " FROM " + tableName +
                " WHERE " + columnName + " = '" + configType.replace("'", "''") + "'" +
                " AND expiryTime > ?";

        final ExtendedDataSource dataSource = ConfigConnection.getDataSource();

        // parse takes a binder that fills in the expiryTime parameter and a reader that scans the
        // rows; the reader's Boolean becomes the method's result.
        return (Boolean) dataSource.parse(sql, st -> {
                    ExtendedPreparedStatement s = (ExtendedPreparedStatement) st;
                    //expiryTime property will be converted to a BIND variable
                    long time = s.getConnection().getTransactionStartTime();
                    // one day after the start of the transaction
                    s.setTimestamp("expiryTime", time + 86400000L);
                },
                st -> {
                    ExtendedResultSet rs = (ExtendedResultSet) st;
                    // When several rows match, the first one whose spelling differs makes the
                    // result true; rows with identical spelling are skipped.
                    while (rs.next()) {
                        String configTypeInDb = rs.getString(1);
                        if (!configTypeInDb.equals(configType)) {
                            return true;
                        }
                    }
                    return false;
                });
    }

    /**
     * Builds an INSERT for the given table and binds each value by column name on the caller's
     * connection. The statement is closed by try-with-resources even when the insert fails.
     */
    public static void insertConfigurationWithinTransaction(ExtendedConnection conn,
                                                            String tablePath,
                                                            String tableName,
                                                            String configId,
                                                            String descriptor2,
                                                            String version,
                                                            ConfigFileTypeSimpleType fileType,
                                                            String textconfig,
                                                            Integer synchlevel,
                                                            String xmlString,
                                                            byte[] bytes
    ) throws Exception {
        boolean isBinary = !ConfigGroup.isTextConfigFileType(fileType);
        // The user id is truncated before it is stored as the creation user.
        String userId = FewsSqlUtils.getTruncatedUserId();
        // The id and data column names differ per table, so they are looked up from the table name
        // and placed into the SQL with the fixed column names.
        String idName = ConfigFileDetails.getIDName(tableName);
        String dataName = ConfigFileDetails.getDataColumnName(tableName);

        String sql = String.format(
                "INSERT INTO %s(%s , version, name, description, creationUserId, %s, expiryTime, synchLevel)",
                tableName, idName, dataName);

        try (ExtendedPreparedStatement stmt = conn.prepareStatement(sql)) {

            stmt.setString(idName, configId);
            stmt.setString("version", version);
            stmt.setString("name", textconfig);
            // With tablePath "Modules" and descriptor2 "a.xml" the description becomes
            // "Modules/a.xml"; with a null tablePath it is just "a.xml".
            String desc = tablePath != null ? tablePath + "/" + descriptor2 : descriptor2;
            stmt.setString("description", desc);
            stmt.setString("creationUserId", userId);

            // Non-text file types are stored as a blob from bytes; text types are stored as a
            // string from xmlString, so only one of these two arguments is used.
            if (isBinary) {
                stmt.setBlob(dataName, bytes);
            } else {
                stmt.setString(dataName, xmlString);
            }

            // A far-future expiry marks the new row as current.
            stmt.setTimestamp("expiryTime", DateUtils.YEAR2100);
            stmt.setInt("synchLevel", synchlevel);
            FewsSqlUtils.executeInsert(stmt);
        }
    }

    //check that the child type is allowed for the parent node
    private boolean checkAllowableChild(ConfigurationNode parent, String potentialChildType) {
        // Returns true when the parent's child types allow potentialChildType. The parent's child
        // types are resolved in this order: no restriction, delegation to the grandparent, then a
        // same-type child derived from the parent's own stored content.
        String[] childTypes = parent.getChildTypes();
        if (childTypes == null) {
            // A null child type array means the parent puts no restriction on its children.
            return true;
        } else if (childTypes.length == 1 && childTypes[0] == null && parent.getParent() instanceof ConfigurationNode) {
            return checkAllowableChild((ConfigurationNode) parent.getParent(), potentialChildType);
        } else if (parent.getChildTypes() == ConfigurationNode.SAME_TYPE_CHILD) {//get the childType from the parent
            String parentName = parent.toString();
            String tableName = parent.getTableName();
            String columnName = parent.getColumnName();
            String version = parent.getActiveVersion();
            String type = parent.getConfigType();
            if (version == null) {//no active version so non existent
                log.error("No active version for configuration " + parentName + ". Cannot determine configType. Please import from parent level");
                return false;
            } else {
                if (type == null) {//determine from the content of the parent which allows same type of child
                    try {
                        // The parent's active version is read from the database and parsed, so the
                        // child type is the type found in that content.
                        type = ConfigManFileOperations.getType(configDataAccess.retrieveContentFromDB(tableName, columnName, parentName, version));
                        if (type == null) {
                            log.error("Error trying to get ConfigType for parentNode ");
                            return false;
                        }
                        //set in configuration node for future usage
                        parent.setConfigType(type);
                    } catch (Exception ex) {
                        log.error("Error trying to get ConfigType for parentNode %s", ex);
                        return false;
                    }
                }
                //now set the childType
                parent.setChildTypes(new String[]{type});
                // Once the marker is replaced by the resolved type, later calls for this parent
                // skip the database lookup.
                childTypes = parent.getChildTypes();
            }
        }

        if (childTypes != null) {
            // Matching ignores case, but any null entry reached before a match makes the whole
            // check fail.
            for (String childType : childTypes) {
                if (childType == null) {
                    log.error("Error trying to get ConfigType for parentNode ");
                    return false;

                } else if (childType.equalsIgnoreCase(potentialChildType)) {
                    return true;
                }
            }
        }
        // Reached only when no entry matched, so the warning lists every allowed type.
        String names = TextUtils.join(childTypes, ", ");
        log.warn("Import.Warn: import failed as xml file type " + potentialChildType + " incompatible with node " + parent + "\n" +
                "Allowable xml file type(s): " + names
        );
        return false;
    }


    /**
     * Checks and gets ready for import a set of import candidates into the config management database
     *
     * @param candidates
     * @param progressMonitor
     */

    public void checkImportCandidates(ConfigFileImportCandidate[] candidates, ProgressMonitorPlus progressMonitor) {
        // The maximum is one more than the candidate count, so the bar does not show as complete
        // while the last candidate is still being checked.
        progressMonitor.setMaximum(candidates.length + 1);
        // The flag is reset on each call, so isLargeFileEncountered reports only on the most
        // recent batch.
        largeFileEncountered = false;
        for (int i = 0; i < candidates.length; i++) {
            ConfigFileImportCandidate candidate = candidates[i];
            // Null entries are skipped without a status and without a progress update.
            if (candidate == null) continue;

            File importFile = candidate.getImportFile();
            progressMonitor.setNote(importFile.getName());
            progressMonitor.setProgress(i);

            ConfigurationNode node = candidate.getNode();
            // Every candidate starts deselected; only the last step of a fully passed check
            // selects it again.
            candidate.setSelected(false);

            // Get config type from file
            try {
                String cfgtype = ConfigManFileOperations.getConfigType(importFile, node);
                // special case: for report templates, allow full file name including extension
                if (!node.getTableName().equals("ReportTemplates") ||
                        !candidate.getConfigType().equals(FileUtils.getNameWithoutExt(cfgtype))) {
                    candidate.setConfigType(cfgtype);
                }
            } catch (Exception ex) {
                candidate.setStatusAndMessage(
                        ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME,
                        "Cannot retrieve config type from filename");
                candidate.setStatusException(ex);
                continue;
            }

            // The table name is set before the type check, so even rejected candidates carry it.
            candidate.setTableName(node.getTableName());

            // Title nodes accept any config type, other nodes only their own
            if (node.isTitleNode()
                    || candidate.getConfigType().equals(node.toString())
                    || (node.getTableName().equals("ReportTemplates")
                    && candidate.getConfigType().equals(FileUtils.getNameWithoutExt(node.toString())))) {
                try {
                    // A row in the database that matches the config type only when case is ignored
                    // means the file name's casing conflicts with an existing type.
                    if (isDescriptorInconsistent(importFile, node)) {
                        candidate.setStatusAndMessage(
                                ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME,
                                "Filename casing inconsistent with existing config type");
                        continue;
                    }
                } catch (Exception ex) {
                    candidate.setStatusAndMessage(
                            ConfigFileImportCandidateStatus.STATUS_EXCEPTION,
                            "Cannot check file: an exception occurred");
                    candidate.setStatusException(ex);
                    continue;
                }

                // Check file extension
                if (ConfigManFileOperations.hasValidExtension(importFile, node.getFileType())) {
                    // checkXmlContent sets the failure status itself, so a false result here needs
                    // no further status.
                    boolean ok = checkXmlContent(candidate, node);
                    if (ok) {
                        // For jar files in RootConfigFiles the description is built from the
                        // manifest's implementation and sources versions, when a manifest exists.
                        if (TextUtils.equals("RootConfigFiles",candidate.getTableName()) && candidate.getImportFile().getName().endsWith(".jar")){
                            XManifest manifest=SystemUtils.getManifest(candidate.getImportFile());
                            if (manifest!=null) candidate.setDescription(manifest.getImplementationVersion()+ " #"+manifest.getSourcesVersion());
                        }
                        // Check zip files
                        if (node.getFileType() == ConfigFileTypeSimpleType.ZIP) {
                            try {
                                // An IOException from validation starts a repair attempt instead
                                // of rejecting the file at once.
                                ZipUtils.validateZipFile(importFile);
                            } catch (IOException ex) {
                                // Try to repair the invalid ZIP file
                                log.warn("Invalid zip file. Trying to fix file " + importFile);
                                // The repaired copy is written next to the original, for example
                                // "a.zip" becomes "fix_a.zip" in the same directory.
                                File fixedFile = new File(importFile.getParentFile(), "fix_" + importFile.getName());
                                try {
                                    ZipUtils.fixZipFile(importFile, fixedFile);
                                    // The repaired file replaces the original in place, so the
                                    // later checks and the insert read the repaired content.
                                    FileUtils.move(fixedFile, importFile, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
                                    log.warn("Successfully fixed file " + importFile);
                                    candidate.setDescription("Successfully fixed file");
                                } catch (Exception ex2) {
                                    log.warn("Failed to fix file %s. %s", importFile, ex2);
                                    try {
                                        // The partial repair file is removed, and a failure to
                                        // remove it is only logged.
                                        FileUtils.deleteIfExists(fixedFile);
                                    }
                                    catch (IOException ex3) { log.error(ex3); }

                                    candidate.setStatusAndMessage(
                                            ConfigFileImportCandidateStatus.STATUS_INVALID_ZIP_FILE,
                                            "Invalid zip file");
                                    // The exception stored is the original validation failure, not
                                    // the repair failure.
                                    candidate.setStatusException(ex);
                                    continue;
                                }
                            }

                            try {
                                try {// Try to allocate a byte array of the size of the ZIP file
                                    // If the ZIP file is too large to read, we get an OutOfMemoryError
                                    byte[] tmpbuf;
                                    tmpbuf = new byte[(int) (importFile.length())];
                                }
                                catch (OutOfMemoryError ex) {
                                    // OutOfMemoryError is an Error, not an Exception, so it is
                                    // wrapped here so that the outer catch can mark the candidate
                                    // as too large.
                                    throw new Exception(ex.getMessage(), ex.getCause());
                                }
                            }
                            catch (Exception ex) {
                                candidate.setStatusAndMessage(
                                        ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_ZIP_FILE,
                                        "Zip file too large");
                                candidate.setStatusException(ex);
                                candidate.setDescription("Try increasing memory of virtual machine.");
                                continue;
                            }
                        }

                        try {
                            // With a limit of 2621440 bytes, a 3000000-byte file is rejected; a
                            // limit of zero or less skips this check.
                            if (maxFileSize > 0 && importFile.length() > maxFileSize) {
                                candidate.setStatusAndMessage(
                                        ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_CONFIG_FILE,
                                        "File exceeds maximum size of " + Math.round(10.0 * maxFileSize / 1048576.0) / 10.0 + "Mb");
                                candidate.setDescription("Please check and/or split config file");
                                // The flag lets the caller find out after the batch that at least
                                // one file went over the size limit.
                                largeFileEncountered = true;
                                continue;
                            }
                        }
                        catch (Exception ex) {
                            candidate.setStatusAndMessage(
                                    ConfigFileImportCandidateStatus.STATUS_EXCEPTION,
                                    "Cannot check file: an exception occurred");
                            candidate.setStatusException(ex);
                            continue;
                        }

                        // A candidate already marked as a case-insensitive duplicate keeps that
                        // status and stays deselected.
                        if (candidate.getStatus() != ConfigFileImportCandidateStatus.STATUS_CASE_INSENSITIVE_DUPLICATE) {
                            // Only select the candidate for import if it's
                            // - Not unchanged compared to the database
                            // - Not a newer version in the database

                            if (candidate.getDiffStatus() != ConfigFileImportCandidate.DiffStatus.UNCHANGED &&
                                    !candidate.newerVersionExists())
                                candidate.setSelected(true);

                            // Candidates that are unchanged, or that have a newer version in the
                            // database, still become READY but stay deselected.
                            candidate.setStatusAndMessage(
                                    ConfigFileImportCandidateStatus.STATUS_READY,
                                    "Ready");
                        }
                    }
                } else {
                    // The extension did not match the node's file type, so none of the content
                    // checks ran.
                    candidate.setStatusAndMessage(
                            ConfigFileImportCandidateStatus.STATUS_INVALID_EXTENSION,
                            "Filename has invalid file extension");
                }
            } else {
                // Reached when a non-title node's name does not match the candidate's config type,
                // including the extension-stripped match for report templates.
                candidate.setStatusAndMessage(
                        ConfigFileImportCandidateStatus.STATUS_INCOMPATIBLE_TYPE,
                        "Config type is incompatible with node " + node);
            }
        }
    }

    private boolean checkXmlContent(ConfigFileImportCandidate candidate, ConfigurationNode node) {
        // Only XML nodes, and clientConfig.xml under RootConfigFiles, go through parsing and
        // validation; every other file passes this step.
        if (isValidatableXml(candidate, node)) {
            String xmlConfigType;
            try {
                xmlConfigType = ConfigManFileOperations.getType(candidate);
                // isAllowableChild below reads this value, so it must be set before the child
                // check runs.
                candidate.setXmlConfigType(xmlConfigType);
            } catch (SAXException e) {
                candidate.setStatusAndMessage(
                        ConfigFileImportCandidateStatus.STATUS_EXCEPTION,
                        "Cannot parse XML");
                candidate.setStatusException(e);
                return false;

            }
            //primary validation check
            if (!ConfigInsertNoGUI.primaryValidationCheck(
                    candidate.getImportFile(), candidate.getConfigType(), candidate.toString())) {
                // Primary validation runs before the child-type check, so a file that fails both
                // is reported as a validation failure.
                candidate.setStatusAndMessage(
                        ConfigFileImportCandidateStatus.STATUS_VALIDATION_FAILED,
                        "XML Primary Validation failed");
                return false;
            } else if (!isAllowableChild(candidate, node)) {
                candidate.setStatusAndMessage(
                        ConfigFileImportCandidateStatus.STATUS_ILLEGAL_CHILD,
                        "This type of configuration file is not allowed");
                return false;
            }
        } else {
            // The empty string records that no XML type was read for this candidate.
            candidate.setXmlConfigType("");
        }
        return true;
    }


    private boolean isAllowableChild(ConfigFileImportCandidate candidate, ConfigurationNode node) {
        // Don't perform the check on clientConfig.xml
        boolean isClientConfig = TextUtils.equals("RootConfigFiles", node.getTableName())
                && candidate.getImportFile().getName().endsWith("clientConfig.xml");

        // Check if this file type is allowed
        return isClientConfig || checkAllowableChild(node, candidate.getXmlConfigType());
    }

    private static boolean isValidatableXml(ConfigFileImportCandidate candidate, ConfigurationNode node) {
        // XML nodes always validate; among other node types, only clientConfig.xml in
        // RootConfigFiles does.
        if (node.getFileType() == ConfigFileTypeSimpleType.XML) {
            return true;
        } else if (TextUtils.equals("RootConfigFiles", node.getTableName())) {
            return candidate.getImportFile().getName().endsWith("clientConfig.xml");
        }
        return false;
    }

    /**
     * Inserts a single config file into the database.
     * Updates the active version of matching child nodes in the GUI configTree.
     *
     * @param file config file
     * @return <code>boolean</code> indicating success
     */
    public boolean doInsertCandidate(ConfigFileImportCandidate file) throws Exception {

        boolean hasImportError;
        // only insert if candidate passed the checks
        if (file.getStatus() != ConfigFileImportCandidateStatus.STATUS_READY &&
                file.getStatus() != ConfigFileImportCandidateStatus.STATUS_CASE_INSENSITIVE_DUPLICATE) {
            // Only READY and case-insensitive duplicate candidates are inserted; every other
            // status is logged with its message and exception, and the method returns false.
            log.warn("%s:%s:%s", file.getImportFile().getName(), file.getStatusMessage(), file.getStatusException());
            return false;
        }

        ConfigurationNode node = file.getNode();

        final String nodeName = node.toString(); // name of node in fews-config-management tree

        String tableName = node.getTableName();
        File f = file.getImportFile();
        String dispName = f.getName(); // file name without directory information
        // For a file in a subdirectory the display name includes the relative path, for example
        // "sub" and "a.xml" give "sub/a.xml".
        if (file.isSubDir()) dispName = file.getPathRelativeToNode() + "/" + dispName;

        String type = ConfigManFileOperations.getConfigType(f, node); // name of config file
        // special case: for report templates, allow full file name including extension
        if (tableName.equals("ReportTemplates") &&
                FileUtils.getNameWithoutExt(type).equals(file.getConfigType())) {
            type = file.getConfigType();
        }

        // Exactly one of fileContent and fileInputStream is set: text types use the string, every
        // other type uses the stream.
        boolean isTextFileType = node.isTextConfigFileType();

        String fileContent = null;   // contains file as String
        InputStream fileInputStream = null;
        if (isTextFileType) { // text files are inserted as String
            if (file.getFileContent() != null) {
                // Content already held by the candidate takes precedence over reading the file
                // from disk.
                fileContent = file.getFileContent();
            } else {
                byte[] bytes = FileUtils.readBytes(f);
                // File bytes are decoded with the platform default charset.
                fileContent = IOUtils.readText(bytes, f.getPath(), Charset.defaultCharset(), false);
            }
        } else if (tableName.equals("MapLayers")) {
            // Map layers are stored gzip-compressed.
            byte[] compressedBytes = ConfigInsertNoGUI.getGZIPBytes(f);
            fileInputStream = new ByteArrayInputStream(compressedBytes);
        } else if (f.length() == 0) { // zero length files are inserted as a single byte
            // An empty binary file is stored as the single byte 0x80, so no empty value is
            // inserted.
            fileInputStream = new ByteArrayInputStream(new byte[]{(byte) 0x80});
        } else {
            fileInputStream = FileUtils.newBufferedInputStream(f);
        }

        // Each insert records the version "uncommitted", and the child update at the end sets the
        // same value.
        String version = "uncommitted";

        if (!node.isTitleNode()) { // the file is inserted as the configuration of this node
            hasImportError = false;
            try {
                // The configuration is stored under the node's name, not under the type taken from
                // the file name.
                configInsertNoGUI.insertConfiguration(tableName,
                        nodeName,
                        dispName,
                        version,
                        node.getFileType(),
                        file.getDescription(),
                        9,
                        fileContent,
                        fileInputStream,
                        file.getHash());
            } catch (Exception ex) {
                hasImportError = true;
                log.error("Import.Error: error occurred when attempting to insert %s into table %s %s",
                        f, tableName, ex);
            } finally {
                // Each branch closes its own stream in finally, whether the insert succeeds or
                // fails.
                ExceptionUtils.close(fileInputStream);
            }

            // This branch returns directly, so the child update loop below does not run for it.
            return !hasImportError;
        } else if (file.getDiffStatus() != ConfigFileImportCandidate.DiffStatus.NEW) { // file already exists in the database
            hasImportError = false;
            try {
                // The configuration is stored under the type taken from the file name, as an
                // update of that existing configuration.
                configInsertNoGUI.insertConfiguration(tableName,
                        type,
                        dispName,
                        version,
                        node.getFileType(),
                        file.getDescription(),
                        9,
                        fileContent,
                        fileInputStream,
                        file.getHash());
            } catch (Exception ex) {
                hasImportError = true;
                // insert into database generated an exception
                log.error("Import.Error: error occurred when attempting to insert %s into table %s %s",
                        f, tableName, ex);
            } finally {
                ExceptionUtils.close(fileInputStream);
            }

            return !hasImportError;
        } else {
            // For title nodes, new files are inserted as new nodes under that node
            try {
                // A new file under a title node is stored under its own type, and the child update
                // loop below runs only after this branch succeeds.
                configInsertNoGUI.insertConfiguration(tableName,
                        type,
                        dispName,
                        version,
                        node.getFileType(),
                        file.getDescription(),
                        9,
                        fileContent,
                        fileInputStream,
                        file.getHash());
                hasImportError = false;
            } catch (java.sql.SQLException sqlex) {
                // A SQL failure gets a hint about the default table, while any other exception
                // gets a generic warning.
                hasImportError = true;
                log.warn("Import.Warn: error occurred when attempting to insert %s into table %s. " +
                        "Check that the default table points to an existing configuration. %s",
                        type, tableName, sqlex);
            } catch (Exception ex) {
                hasImportError = true;
                log.warn("Import.Warn: error occurred when attempting to insert %s into table %s %s",
                        type, tableName, ex);
            } finally {
                ExceptionUtils.close(fileInputStream);
            }

            if (hasImportError) return false;
        }

        // update the active version of child nodes of the imported file, if they exist
        for (int j = 0; j < node.getChildCount(); j++) {
            // Children whose user object equals the candidate's config type have their active
            // version set to the version just inserted.
            ConfigurationNode child = (ConfigurationNode) node.getChildAt(j);
            Object childRef = child.getUserObject();
            if (childRef.equals(file.getConfigType())) {
                // child was updated with imported file
                child.setActiveVersion(version);
            }
        }

        return true;
    }

    private static final Logger log = LogManager.getLogger();
    /**
     * The limit in bytes; a value of zero or less means no limit.
     */
    private final long maxFileSize;
    private final ConfigDataAccess configDataAccess;
    private final ConfigInsertNoGUI configInsertNoGUI;
    /**
     * Set by checkImportCandidates when a file goes over maxFileSize, and reset at the start of
     * each call.
     */
    private boolean largeFileEncountered = false;
    private ExtendedDataSource dataSource;

    public boolean isLargeFileEncountered() {
        return largeFileEncountered;
    }
}
