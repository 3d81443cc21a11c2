/*
 * Checks configuration files chosen for import against their target configuration node and the
 * database, then inserts those that passed. checkImportCandidates runs a fixed chain of checks on
 * each candidate: config type from the filename, node compatibility, descriptor casing in the
 * database, extension, XML type and validation, zip validity and memory, and size limit. It stops
 * at the first failure, recording a status and message on the candidate, and marks candidates that
 * pass everything STATUS_READY. doInsertCandidate accepts only READY candidates and stores them
 * with version "uncommitted" through ConfigInsertNoGUI. The size limit comes from the
 * maxConfigFileSizeMB environment variable, and largeFileEncountered reports whether the latest
 * check run hit it.
 */
package nl.ixvodex.fews.configmanagement;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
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

public class ConfigInsert {
    private static final Logger log = LogManager.getLogger();

    /**
     * Size limit in bytes; -1 (or any value not above zero) disables the size check in
     * checkImportCandidates.
     */
    private final long maxFileSize;
    private final ConfigDataAccess configDataAccess;
    private final ConfigInsertNoGUI configInsertNoGUI;
    /**
     * Reset at the start of each checkImportCandidates call and set when any candidate exceeds
     * maxFileSize.
     */
    private boolean largeFileEncountered = false;
    private ExtendedDataSource dataSource;

    public ConfigInsert(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
        // Read in megabytes and may be fractional, for example "1.5" gives 1.5 * 1024 * 1024 =
        // 1572864 bytes; an unset or unparsable value leaves the limit at -1.
        String maxMB = System.getenv("maxConfigFileSizeMB");
        long maxLength = -1;
        if (maxMB != null) {
            try {
                double d = Double.parseDouble(maxMB);
                maxLength = (long) (d * 1024 * 1024);
            } catch (NumberFormatException e) {
                log.error("Error parsing maxFileSize %s %s", maxMB, e);
            }
        }
        maxFileSize = maxLength;
        configDataAccess = new ConfigDataAccess(dataSource, ConfigManagementApplication.getConfigGroupList());
        configInsertNoGUI = new ConfigInsertNoGUI(dataSource);
    }

    /**
     * Returns true when the table already holds a live row whose descriptor the database considers
     * equal to the file's descriptor but whose text differs. Only rows whose expiryTime lies more
     * than one day after the transaction start are considered.
     */
    private static boolean isDescriptorInconsistent(File file, ConfigurationNode node) throws Exception {
        String tableName = node.getTableName();
        String descriptorColumnName = node.getColumnName();
        String queryDescriptorContent = ConfigManFileOperations.getConfigType(file, node);
        String sql = "SELECT " + descriptorColumnName +
                " FROM " + tableName +
                " WHERE " + descriptorColumnName +
                " = '" + queryDescriptorContent.replace("'", "''") +
                "' AND expiryTime > ?";
        return ConfigConnection.getDataSource().parse(sql, (ExtendedPreparedStatement preparedStatement) -> {
            long serverTime = preparedStatement.getConnection().getTransactionStartTime();
            // one day after the transaction start time
            preparedStatement.setTimestamp("expiryTime", serverTime + 86400000L);
        }, (ExtendedResultSet rs) -> {
            while (rs.next()) {
                // A row found by the equality condition can only differ from the Java string when
                // the database comparison ignores something String.equals does not, such as letter
                // case.
                if (!rs.getString(1).equals(queryDescriptorContent)) {
                    return true;
                }
            }
            return false;
        });

    }

    /**
     * Contains the code to do the insert. The description is prefixed with the folder name when one is given.
     *
     * @throws Exception
     */
    public static void insertConfigurationWithinTransaction(ExtendedConnection ec, String dirName, String tableName,
                                                            String descriptor, String description, String version, ConfigFileTypeSimpleType fileType,
                                                            String fileName, Integer synchLevel, String zipEntryLocation, byte[] buffer) throws Exception {

        // Text file types store zipEntryLocation in the data column; every other type stores the
        // buffer as a blob.
        boolean blob = !ConfigGroup.isTextConfigFileType(fileType);
        String user = FewsSqlUtils.getTruncatedUserId();

        String idName = ConfigFileDetails.getIDName(tableName);
        String dataName = ConfigFileDetails.getDataColumnName(tableName);

        // Parameters are then set by the column names used in this statement, and the statement is
        // closed by the try block even when the insert fails.
        String sql = "INSERT INTO " + tableName + "(" + idName + " , " + "version, name, description, " +
                "creationUserId, " + dataName + ", expiryTime, synchLevel)";
        try (ExtendedPreparedStatement ps = ec.prepareStatement(sql)) {
            ps.setString(idName, descriptor);
            ps.setString("version", version);
            ps.setString("name", fileName);
            // For example, dirName "sub" and description "a.xml" give "sub/a.xml"; a null dirName
            // leaves the description unchanged.
            ps.setString("description", dirName != null ? dirName + "/" + description : description);
            ps.setString("creationUserId", user);
            if (blob) {
                ps.setBlob(dataName, buffer);
            } else {
                ps.setString(dataName, zipEntryLocation);
            }
            // New rows get the fixed YEAR2100 expiry, which keeps them inside the one-day
            // expiryTime window used by isDescriptorInconsistent.
            ps.setTimestamp("expiryTime", DateUtils.YEAR2100);
            ps.setInt("synchLevel", synchLevel);
            FewsSqlUtils.executeInsert(ps);
        }
    }

    /**
     * Check whether the xml file type is compatible with the parent node
     * Does not need to be used for general image, csv or text files
     * only for xml files
     */
    private boolean checkAllowableChild(ConfigurationNode parentNode, String xmlType) {
        // Null child types mean the node places no restriction, so any XML type is accepted.
        String[] allowableChildren = parentNode.getChildTypes();

        if (allowableChildren == null) {
            return true;
        }

        // when the allowable child is null we
        // need to check whether the ancestor is a configuration
        if ((allowableChildren.length == 1) && (allowableChildren[0] == null)) {
            if (parentNode.getParent() instanceof ConfigurationNode) {
                return checkAllowableChild((ConfigurationNode) parentNode.getParent(), xmlType);
            }
        }

        // A reference comparison against the SAME_TYPE_CHILD marker means a child must have the
        // same config type as the parent. When that type is not cached yet, it is derived from the
        // parent's active version stored in the database.
        if (parentNode.getChildTypes() == ConfigurationNode.SAME_TYPE_CHILD) {
            String parentType;
            String parentName = parentNode.toString();
            String parentTableName = parentNode.getTableName();
            String parentColumnName = parentNode.getColumnName();
            String parentVersion = parentNode.getActiveVersion();
            String parentConfigType = parentNode.getConfigType();
            if (parentVersion == null) {
                log.error("No active version for configuration " + parentName + ". Cannot determine configType. " +
                        "Please import from parent level");
                return false;
            }
            if (parentConfigType == null) {
                try {
                    byte[] parentContent = configDataAccess.retrieveContentFromDB(parentTableName, parentColumnName,
                            parentName, parentVersion);
                    parentType = ConfigManFileOperations.getType(parentContent);
                    if (parentType == null) {
                        log.error("Error trying to get ConfigType for parentNode ");
                        return false;
                    } else {
                        // The derived type is cached on the node, so later checks skip the
                        // database read.
                        parentNode.setConfigType(parentType);
                    }
                } catch (Exception e) {
                    log.error("Error trying to get ConfigType for parentNode %s", e);
                    return false;
                }
            }
            String[] tmpAllowableChildren = new String[1];
            tmpAllowableChildren[0] = parentNode.getConfigType();
            // Replacing the marker with a one-element array means later calls on this node no
            // longer enter this branch; the child simply has to match the cached type.
            parentNode.setChildTypes(tmpAllowableChildren);
            allowableChildren = parentNode.getChildTypes();

        }
        // if allowable children are still not known return false
        if (allowableChildren != null) {
            for (String allowableChild : allowableChildren) {
                if (allowableChild == null) {
                    log.error("Error trying to get ConfigType for parentNode ");
                    return false;
                }
                // The comparison ignores case, so "TimeSeries" matches "timeseries".
                if (allowableChild.equalsIgnoreCase(xmlType)) {
                    return true;
                }
            }
        }
        String msg = TextUtils.join(allowableChildren, ", ");

        log.warn("Import.Warn: import failed as xml file type " + xmlType + " incompatible with node " + parentNode
                + "\nAllowable xml file type(s): " + msg);
        return false;
    }


    /**
     * Processes import candidates after they have been created and user has confirmed the list of names to be imported.
     * Sets the status and message of each candidate; candidates passing all checks get status ready.
     *
     * @param candidates     list of import candidates
     */
    public void checkImportCandidates(ConfigFileImportCandidate[] candidates, ProgressMonitorPlus progressMonitor) {
        // The extra step above candidates.length gives the bar room for a final step after the
        // loop; null entries are skipped but still counted.
        progressMonitor.setMaximum(candidates.length + 1);
        largeFileEncountered = false;
        for (int i = 0; i < candidates.length; i++) {
            File file;
            ConfigurationNode node;
            ConfigFileImportCandidate candidate = candidates[i];
            if (candidate != null) {
                file = candidate.getImportFile();
                progressMonitor.setNote(file.getName());
                progressMonitor.setProgress(i);
                node = candidate.getNode();

                // deselect candidate
                candidate.setSelected(false);

                // get and set configType
                try {
                    // For ReportTemplates, when the candidate's config type equals the
                    // filename-derived type without its extension (for example "Report" against
                    // "Report.xml"), the candidate keeps its own type.
                    String configType = ConfigManFileOperations.getConfigType(file, node);
                    // change back if it is a Report Template
                    if (node.getTableName().equals("ReportTemplates")
                            && candidate.getConfigType().equals(FileUtils.getNameWithoutExt(configType))) {
                        // leave configType in candidate as it is and don't read possible updated descriptor from import file
                    } else {
                        candidate.setConfigType(configType);
                    }
                } catch (Exception e) {
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME, "Cannot retrieve config type from filename");
                    candidate.setStatusException(e);
                    continue;
                }
                // The table name must be set before the XML and RootConfigFiles checks below,
                // which read it from the candidate.
                candidate.setTableName(node.getTableName());

                // check if allowed to import this configuration
                if (!node.isTitleNode()
                        && !candidate.getConfigType().equals(node.toString())
                        && !(node.getTableName().equals("ReportTemplates")
                        && candidate.getConfigType().equals(FileUtils.getNameWithoutExt(node.toString())))) {
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INCOMPATIBLE_TYPE, "Config type is incompatible with node " + node);
                    continue;
                }

                // checks if file already exists in the database with different (ignored) case
                try {
                    boolean isDescriptorInconsistent = isDescriptorInconsistent(file, node);
                    if (isDescriptorInconsistent) {
                        candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME,
                                "Filename casing inconsistent with existing config type");
                        continue;
                    }
                } catch (Exception e) {
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_EXCEPTION, "Cannot check file: an exception occurred");
                    candidate.setStatusException(e);
                    continue;
                }

                // check if file extension is OK for this type of config
                if (!ConfigManFileOperations.hasValidExtension(file, node.getFileType())) {
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INVALID_EXTENSION, "Filename has invalid file extension");
                    continue;
                }

                // check xml file type matched with particular node (if it is a xml file)
                if (!checkXmlContent(candidate, node)) {
                    continue;
                }

                // For a jar in RootConfigFiles the description becomes the implementation version,
                // " #" and the sources version taken from the jar's manifest.
                if (TextUtils.equals("RootConfigFiles", candidate.getTableName())
                        && candidate.getImportFile().getName().endsWith(".jar")) {
                    XManifest manifest = SystemUtils.getManifest(candidate.getImportFile());
                    if (manifest != null) {
                        candidate.setDescription(manifest.getImplementationVersion() + " #" + manifest.getSourcesVersion());
                    }
                }

                // check zip file
                if (node.getFileType() == ConfigFileTypeSimpleType.ZIP) {
                    // validate zip file
                    try {
                        // An invalid zip is rewritten into "fix_" plus the file name in the same
                        // folder, which then replaces the original. If repair fails, the temporary
                        // file is deleted and the original validation exception is recorded on the
                        // candidate.
                        ZipUtils.validateZipFile(file);
                    } catch (IOException e){
                        log.warn("Invalid zip file. Trying to fix file " + file);
                        File fixed = new File(file.getParentFile(), "fix_" + file.getName() );
                        try {
                            ZipUtils.fixZipFile(file, fixed);
                            FileUtils.move(fixed, file, StandardCopyOption.REPLACE_EXISTING);
                            log.warn("Successfully fixed file " + file);
                            candidate.setDescription("Successfully fixed file");
                        } catch (Exception e1) {
                            log.warn("Failed to fix file %s. %s", file, e1);
                            try {
                                FileUtils.deleteIfExists(fixed);
                            } catch (IOException e2) {
                                log.error(e2);
                            }
                            candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INVALID_ZIP_FILE, "Invalid zip file");
                            candidate.setStatusException(e);
                            continue;
                        }
                    }
                    // Attempt to create a byte array of the file size to check we have enough memory available
                    try {
                        try {
                            // The array is allocated only to probe whether the file fits in
                            // memory; an OutOfMemoryError is turned into an Exception so the outer
                            // catch marks the candidate as too large.
                            byte[] buffer = new byte[(int) file.length()];
                        } catch (OutOfMemoryError e) {
                            throw new Exception(e.getMessage(), e.getCause());
                        }
                    } catch (Exception e) {
                        candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_ZIP_FILE, "Zip file too large");
                        candidate.setStatusException(e);
                        candidate.setDescription("Try increasing memory of virtual machine.");
                        continue;
                    }
                }

                // check max file size OK
                try {
                    // The message shows the limit rounded to one decimal: 1572864 bytes gives 10.0
                    // * 1572864 / 1024 / 1024 = 15.0, which rounds to 15 and divides to 1.5 "Mb".
                    if ((maxFileSize > 0) && (file.length() > maxFileSize)) {

                        candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_CONFIG_FILE, "File exceeds maximum size of " + Math.round(10.0 * maxFileSize / 1024 / 1024) / 10.0 + "Mb");
                        candidate.setDescription("Please check and/or split config file");
                        largeFileEncountered = true;
                        continue;
                    }
                } catch (Exception e) {
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_EXCEPTION, "Cannot check file: an exception occurred");
                    candidate.setStatusException(e);
                    continue;
                }

                // Both branches mark the candidate ready, but only changed candidates without a
                // newer existing version are selected for import.
                if (candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.UNCHANGED || candidate.newerVersionExists()) {
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_READY, "Ready");
                } else {
                    candidate.setSelected(true);
                    candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_READY, "Ready");
                }
            }
        }
    }

    /**
     * Returns false after setting the failure status. For XML that is not validated, it sets an
     * empty XML type and returns true.
     */
    private boolean checkXmlContent(ConfigFileImportCandidate candidate, ConfigurationNode node) {
        if(isValidatableXml(candidate, node)) {
            // check xml file type matched with particular node
            try {
                // The parsed XML type is stored before validation because isAllowableChild reads
                // it from the candidate.
                String xmlType = ConfigManFileOperations.getType(candidate);
                candidate.setXmlConfigType(xmlType);
            } catch (SAXException e) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_EXCEPTION, "Cannot parse XML");
                candidate.setStatusException(e);
                return false;
            }

            // the primary xml validation has been added here to prevent errors when the file is loaded into the database
            if (!ConfigInsertNoGUI.primaryValidationCheck(candidate.getImportFile(), candidate.getConfigType(), candidate.toString())) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_VALIDATION_FAILED, "XML Primary Validation failed");
                return false;
            }

            if (!isAllowableChild(candidate, node)) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_ILLEGAL_CHILD, "This type of configuration file is not allowed");
                return false;
            }
        } else {
            candidate.setXmlConfigType("");
        }
        return true;
    }

    private boolean isAllowableChild(ConfigFileImportCandidate candidate, ConfigurationNode node) {
        // A clientConfig.xml in the RootConfigFiles table is accepted without comparing its XML
        // type to the node's allowed children.
        boolean isRootTable = TextUtils.equals("RootConfigFiles", node.getTableName());
        boolean isClientConfig = candidate.getImportFile().getName().endsWith("clientConfig.xml");
        if(isRootTable && isClientConfig) {
            return true;
        }
        return checkAllowableChild(node, candidate.getXmlConfigType());
    }

    /**
     * XML checks apply to nodes of file type XML, and to files ending in "clientConfig.xml" in the
     * RootConfigFiles table even when that node has another file type.
     */
    private static boolean isValidatableXml(ConfigFileImportCandidate candidate, ConfigurationNode node) {
        if(node.getFileType() == ConfigFileTypeSimpleType.XML) {
            return true;
        }
        if (!TextUtils.equals("RootConfigFiles", node.getTableName())) {
            return false;
        }
        return candidate.getImportFile().getName().endsWith("clientConfig.xml");
    }

    /**
     * Attempts to insert the candidate file into the database.
     */
    public boolean doInsertCandidate(ConfigFileImportCandidate candidate) throws Exception {
        ConfigurationNode node;
        String existingType, description, nodeName, tableName, version, fileContent;

        if (candidate.getStatus() != ConfigFileImportCandidateStatus.STATUS_READY) {
            log.warn("%s:%s:%s",candidate.getImportFile().getName(),candidate.getStatusMessage(),candidate.getStatusException());
            return false;
        }

        node = candidate.getNode();
        nodeName = node.toString();

        tableName = node.getTableName();
        fileContent = null;
        File file = candidate.getImportFile();

        // prefix the name with the path relative to the node when the file is in a sub directory
        description = file.getName();

        if (candidate.isSubDir()) {
            // For example, a file "a.xml" found under relative path "sub" is described as
            // "sub/a.xml".
            description = candidate.getPathRelativeToNode() + "/" + description;
        }

        // The descriptor comes from the file name, as in checkImportCandidates, including the same
        // ReportTemplates exception that keeps the candidate's own type.
        existingType = ConfigManFileOperations.getConfigType(file, node);

        // For reportTemplates, if the descriptor has changed using the original
        if (tableName.equals("ReportTemplates")
                && FileUtils.getNameWithoutExt(existingType).equals(candidate.getConfigType()))
        {
            existingType = candidate.getConfigType();
        }

        if (node.isTextConfigFileType()) {
            // Content already held by the candidate takes precedence; otherwise the file is
            // decoded with the platform default charset.
            if (candidate.getFileContent() != null) {
                fileContent = candidate.getFileContent();
            } else {
                fileContent = IOUtils.readText(FileUtils.readBytes(file), file.getPath(), Charset.defaultCharset(), false);
            }
        }

        InputStream inputStream = null;
        if (!node.isTextConfigFileType()) {
            // MapLayers content is stored gzip-compressed; other binary files are streamed as they
            // are.
            if (tableName.equals("MapLayers")) {
                inputStream = new ByteArrayInputStream(ConfigInsertNoGUI.getGZIPBytes(file));
            } else {
                if (file.length() == 0) {
                    // An empty binary file is stored as a single byte (-128) instead of an empty
                    // stream.
                    inputStream = new ByteArrayInputStream(new byte[]{-128});
                } else {
                    inputStream = FileUtils.newBufferedInputStream(file);
                }
            }
        }
        version = "uncommitted";

        // A non-title node stores the file under the node's name. A title node stores it under the
        // descriptor derived from the file name, and for NEW files it then updates the matching
        // child nodes. In every branch the input stream is closed in finally, and synchLevel 9 is
        // passed to the insert.
        if (!node.isTitleNode()) {
            try {
                configInsertNoGUI.insertConfiguration(tableName, nodeName, description, version, node.getFileType(),
                        candidate.getDescription(), 9, fileContent, inputStream, candidate.getHash());  // insert payload
            } catch (Exception e) {
                log.error("Import.Error: error occurred when attempting to insert %s into table %s %s", file, tableName, e);
                return false;
            }
            finally {
                ExceptionUtils.close(inputStream);
            }
        } else if (candidate.getDiffStatus() == ConfigFileImportCandidate.DiffStatus.NEW) {

            boolean success = true;
            try {
                configInsertNoGUI.insertConfiguration(tableName, existingType, description, version, node.getFileType(),
                        candidate.getDescription(), 9, fileContent, inputStream, candidate.getHash());  // insert payload
            } catch (SQLException ex) {
                log.warn("Import.Warn: error occurred when attempting to insert %s into table %s. Check that the default table points to an existing configuration. %s",existingType,tableName,ex);
                success = false;
            } catch (Exception e) {
                log.warn("Import.Warn: error occurred when attempting to insert %s into table %s %s",existingType,tableName,e);
                success = false;
            }
            finally {
                ExceptionUtils.close(inputStream);
            }
            if (!success) {
                return false;

            } else {

                // set the active version of the child nodes with the candidate's config type to the new version
                for (int i = 0; i < node.getChildCount(); i++) {
                    ConfigurationNode childNode = (ConfigurationNode) node.getChildAt(i);
                    if (childNode.getUserObject().equals(candidate.getConfigType())) {
                        childNode.setActiveVersion(version);
                    }
                }
            }
        } else {
            try {
                configInsertNoGUI.insertConfiguration(tableName, existingType, description, version, node.getFileType(),
                        candidate.getDescription(), 9, fileContent, inputStream, candidate.getHash());  // insert payload
            } catch (Exception e) {
                log.error("Import.Error: error occurred when attempting to insert %s into table %s %s", file, tableName, e);
                return false;
            }
            finally {
                ExceptionUtils.close(inputStream);
            }
        }
        return true;
    }

    /**
     * Reflects only the most recent checkImportCandidates run, since that method resets the flag
     * first.
     */
    public boolean isLargeFileEncountered() {
        return largeFileEncountered;
    }
}
