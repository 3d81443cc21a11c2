package nl.ixvodex.fews.configmanagement.fileimport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.configmanagement.ConfigDataAccess;
import nl.ixvodex.fews.configmanagement.ConfigManFileOperations;
import nl.ixvodex.fews.configmanagement.ConfigurationNode;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.dirs.ConfigFileMetaData;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * Describes a file to be imported
 * <p/>
 * - file is supposed to have a type that corresponds to the config tree
 * - not necessarily conforming filename
 * <p/>
 *
 */
public class ConfigFileImportCandidate {

    /**
     * Reference to the Log4j class
     */
    private static final Logger log = Logger.getLogger(ConfigFileImportCandidate.class);

    /**
     * Constant string to describe unknown state
     */
    private static final String UNKNOWN = "unknown";


    /**
     * Possible values of the <code>status</code> field
     */
    public static final String STATUS_UNCHECKED = "Unchecked";
    /**
     * The constructor sets only STATUS_UNCHECKED or STATUS_INVALID_FILENAME; every other value
     * arrives through setStatus or setStatusAndMessage.
     */
    public static final String STATUS_READY = "Ready";
    public static final String STATUS_INCONSISTENT_FILENAME = "Inconsistent filename";
    public static final String STATUS_INVALID_EXTENSION = "Invalid file extension";
    public static final String STATUS_EXCEPTION = "Exception encountered";
    public static final String STATUS_VALIDATION_FAILED = "XML Validation failed";
    public static final String STATUS_ILLEGAL_CHILD = "Disallowed child";
    public static final String STATUS_INCOMPATIBLE_TYPE = "Incompatible config type";
    public static final String STATUS_INVALID_ZIP_FILE = "Invalid ZIP file";
    public static final String STATUS_TOO_LARGE_ZIP_FILE = "ZIP file too large";
    public static final String STATUS_TOO_LARGE_CONFIG_FILE = "Config file too large";
    public static final String STATUS_INVALID_FILENAME = "Invalid filename";

    /**
     * Enumerator that specifies the difference between a version in the repository and a version on the file system
     */
    public enum DiffStatus {

        /**
         * UNKNOWN is the start value and is also set when the stored version cannot be found.
         */
        UNKNOWN,
        NEW,
        CHANGED,
        UNCHANGED
    }

    /**
     * The File object referring to the file in the file system
     */
    private File importFile;
    /**
     * Store immutable file content in byte array when available
     */
    private byte[] fileBytes;
    /**
     * Store immutable file content in text string when available
     */
    private String fileContent;

    /**
     * The Table Name
     */
    private String tableName;

    /**
     * Stores the config type used for saving the config file to the local
     * data store.
     */
    private String configType;

    /**
     * The config type used inside the XML
     */
    private String xmlConfigType;

    /**
     * Stores the optional commentary for this specific config.
     */
    private String description;

    /**
     * Stores the status of this candidate and whether it is selected for import.
     */
    private String status;
    private String statusMessage;
    private Exception statusException;
    /**
     * The constructor sets this to TRUE even when the filename could not be parsed.
     */
    private Boolean selected;


    /**
     * Synchronisation level
     */
    private Integer synchLevel = 0;

    /**
     * Reference to the Tree node
     */

    private ConfigurationNode node;

    /**
     * The configuration files may have an additional '.Default' in the file
     * to indicate the default versions
     */
    private boolean fileNameDefaultTag = false;

    /**
     * Stays "1.00" when the filename metadata cannot be read.
     */
    private String fileNameVersionTag = "1.00";

    /**
     * Specifies whether the new version should be activated
     */
    private boolean markedForActivation = false;

    /**
     * Null when the file lies directly in the node's directory or that directory is not among its
     * ancestors; otherwise a '/'-joined path such as "a/b".
     */
    private String pathRelativeToNode;

    /**
     * Holds value indicating the difference between a import candidate and
     * the diffed version in the repository
     */
    private DiffStatus diffStatus;

    private String diffedVersion;

    /**
     * Returns whether the new version should be activated
     *
     * @return value of markedForActivation
     */
    public boolean isMarkedForActivation() {
        return markedForActivation;
    }

    /**
     * Sets the flag whether the new version should be activated
     *
     * @param markedForActivation sets the markedForActivation
     */
    public void setMarkedForActivation(boolean markedForActivation) {
        this.markedForActivation = markedForActivation;
    }

    /**
     * Instantiates a new ConfigFileImportCandidate
     *
     * @param importFile  file from which this object originated
     * @param textContent text content extracted from the imported file
     * @param node        node to assign this configuration file to
     */
    public ConfigFileImportCandidate(File importFile, String textContent, ConfigurationNode node) {
        // Delegating first sets the filename metadata, status and relative path before the text
        // content is stored.
        this(importFile,node);
        fileContent = textContent;
    }

    /**
     * Instantiates a new ConfigFileImportCandidate
     *
     * @param importFile  file from which this object originated
     * @param binaryContent binary content extracted from the imported file
     * @param node        node to assign this configuration file to
     */
    public ConfigFileImportCandidate(File importFile, byte[] binaryContent, ConfigurationNode node) {
        this(importFile,node);
        fileBytes = binaryContent;
    }

    /**
     * Instantiates a new ConfigFileImportCandidate
     *
     * @param importFile file from which this object originated
     * @param node       node to assign this configuration file to
     */
    public ConfigFileImportCandidate(File importFile, ConfigurationNode node) {

        this.importFile = importFile;
        this.node = node;

        // extract the version number and default tag from the filename
        try {
            // A filename that cannot be parsed does not stop construction. The candidate is still
            // built and selected, marked STATUS_INVALID_FILENAME, and keeps the exception; both
            // filename tags keep their defaults.
            ConfigFileMetaData metaData = new ConfigFileMetaData(importFile, node);
            fileNameVersionTag = metaData.getVersion();
            fileNameDefaultTag = metaData.isDefault();
            status = STATUS_UNCHECKED;
            selected = Boolean.TRUE;
        } catch (DataStoreException e) {
            status = STATUS_INVALID_FILENAME;
            statusException = e;
            statusMessage = e.getMessage();
            selected = Boolean.TRUE;
        }

        // These defaults apply on both paths; configType stays UNKNOWN until doDiff or
        // setConfigType fills it.
        tableName = UNKNOWN;
        configType = UNKNOWN;
        description = "";
        diffStatus = DiffStatus.UNKNOWN;

        /*If the import file is located in a sub-directory (Recursive import) of the selected import node, this will
        * compute a relative path to that sub-directory. */
        String rootDirName = new File(node.getSubDir()).getName ();

        // Only the last name of the node's sub-directory is matched, not its full path.
        pathRelativeToNode = getRelativePathFromDir(importFile, rootDirName);

    }

    /**
     * Create a path for this file relative to the directory with the given name,
     * using '/' as separator.
     *
     * @param file    : current files that is being imported.
     * @param dirName : name of the directory to compute the path relative to
     * @return the relative path, or null when the file is directly in the directory or the directory is not found
     */
    private String getRelativePathFromDir(File file, String dirName) {
        // For example, with /x/Node/a/b/f.xml and dirName "Node", the walk passes b and a, then
        // meets Node and returns "a/b". For /x/Node/f.xml it returns null at the first parent.
        String relativePath = null;

        File parentFile = file;
        while ((parentFile = parentFile.getParentFile()) != null) {

            String parentName = parentFile.getName();
            // Matching is by name only, so the nearest ancestor with that name decides the result.
            if (parentName.equals(dirName)) {
                return relativePath;
            }

            if (relativePath != null) {
                relativePath = parentName.concat("/").concat(relativePath);
            } else {
                relativePath = parentName;
            }
        }

        // Special case: Cold State Files
        // If this file does not have the ColdStateFiles directory in its configuration path, check
        // if we find the ColdStates directory instead, and try to recursively resolve the ConfigFile path.
        if (dirName.contains("ColdStateFiles")) {
            // One retry with "ColdStates"; the retry cannot recurse again because "ColdStates"
            // does not contain "ColdStateFiles".
            relativePath = getRelativePathFromDir(file, "ColdStates");
        } else {
            // Reaching the top of the path without a match gives no relative path.
            relativePath = null;
        }

        return relativePath;
    }

    /**
     * Builds one candidate per file, in the same order, all attached to theNode.
     */
    public static ConfigFileImportCandidate[] createArray(File[] files, ConfigurationNode theNode) {
        ConfigFileImportCandidate[] array = new ConfigFileImportCandidate[files.length];
        for (int i = 0; i < files.length; i++) {

            array[i] = new ConfigFileImportCandidate(files[i], theNode);
        }
        return array;
    }

    /**
     * Performs Diff between current version and version in repository
     *
     * @param activeVersion active version in repository
     */
    public void doDiff(String activeVersion) {
        // The version is recorded before any lookup, so getDiffedVersion reports it even when the
        // diff fails.
        diffedVersion = activeVersion;
        try {
            // The config type is derived from the filename only once; if that throws, diffStatus
            // keeps its earlier value.
            if (configType.equals(UNKNOWN)) {
                configType = ConfigManFileOperations.getConfigType(getImportFile(), node);
            }
            // XML and HTML are compared as text with TextUtils.textEquals, and every other file
            // type is compared byte for byte.
            boolean text = node.getFileType() == ConfigFileTypeSimpleType.XML
                    || node.getFileType() == ConfigFileTypeSimpleType.HTML;
            // A null or empty active version means there is nothing in the repository to compare,
            // so the file counts as NEW.
            if (activeVersion != null && !activeVersion.equals("")) {
                if (text) {
                    String oldContent = ConfigDataAccess.retrieveContentFromDB(node.getTableName(), node
                            .getColumnName(), configType, activeVersion);
                    // Empty stored content is treated like a missing version, so the result is
                    // UNKNOWN, not CHANGED.
                    if (oldContent != null && !oldContent.equals("")) {
                        if (!TextUtils.textEquals(oldContent, FileUtils.readText(importFile))) {
                            diffStatus = DiffStatus.CHANGED;
                        } else {
                            diffStatus = DiffStatus.UNCHANGED;
                        }
                    } else {
                        log.error("ConfigFileImportCandidata FileDiff called with non-existing version " + activeVersion);
                        diffStatus = DiffStatus.UNKNOWN;
                    }
                } else {
                    ByteArrayInputStream blobStream = ConfigDataAccess.retrieveBlobFromDB(node.getTableName(), node
                            .getColumnName(), configType, activeVersion);
                    if (blobStream == null) {
                        log.error("ConfigFileImportCandidata FileDiff called non-existing version " + activeVersion);
                        diffStatus = DiffStatus.UNKNOWN;
                    } else {
                        FileInputStream fileStream = new FileInputStream(importFile);
                        try {
                            if (blobStream == null || !IOUtils.binaryEquals(blobStream, fileStream)) {
                                diffStatus = DiffStatus.CHANGED;
                            } else {
                                diffStatus = DiffStatus.UNCHANGED;
                            }
                        } finally {
                            fileStream.close();
                        }
                        blobStream.close();
                    }
                }
            } else {
                diffStatus = DiffStatus.NEW;
            }

        } catch (DataStoreException dataStoreException) {
            log.error("Inconsistent filenameCannot retrieve config type from filename");
        } catch (IOException e) {
            log.error("Error reading configuration file " + importFile, e);
        } catch (Exception exception) {
            log.error("Error in localdatastore access", exception);
        }
    }

    /**
     * Retrieve the optional commentary for this specific config.
     *
     * @return String the user comment for this XML config file
     */
    public String getDescription() {
        return (description);
    }

    /**
     * Sets the optional commentary for this specific config.
     *
     * @param comment the user comment for this XML config file
     */
    public void setDescription(String comment) {
        description = comment;
    }

    public String getConfigType() {
        return configType;
    }

    public void setConfigType(String configType) {
        this.configType = configType;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean isSelected) {
        selected = isSelected;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public File getImportFile() {
        return importFile;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String theStatusMessage) {
        statusMessage = theStatusMessage;
    }

    public void setStatusAndMessage(String status, String statusMessage) {
        setStatus(status);
        setStatusMessage(statusMessage);
    }

    public String getXmlConfigType() {
        return xmlConfigType;
    }

    public void setXmlConfigType(String theXmlConfigType) {
        xmlConfigType = theXmlConfigType;
    }

    public ConfigurationNode getNode() {
        return node;
    }

    public Exception getStatusException() {
        return statusException;
    }

    public void setStatusException(Exception theException) {
        statusException = theException;
    }

    public boolean hasFileNameDefaultTag() {
        return fileNameDefaultTag;
    }

    public String getFileNameVersionTag() {
        return fileNameVersionTag;
    }

    public Integer getSynchLevel() {
        return synchLevel;
    }

    public void setSynchLevel(Integer synchLevel) {
        this.synchLevel = synchLevel;
    }

    public byte[] getFileBytes() {
        return fileBytes;
    }

    public String getFileContent() {
        return fileContent;
    }

    /**
     * True only when the file lies in a sub-directory below the node's directory.
     */
    public boolean isSubDir() {
        return (pathRelativeToNode != null);
    }

    public String getPathRelativeToNode() {
        return pathRelativeToNode;
    }

    public DiffStatus getDiffStatus() {
        return diffStatus;
    }

    public void setDiffStatus(DiffStatus diffStatus) {
        this.diffStatus = diffStatus;
    }

    public String getDiffedVersion() {
        return diffedVersion;
    }
}
