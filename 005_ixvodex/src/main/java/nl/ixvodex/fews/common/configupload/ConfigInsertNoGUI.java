/*
 * Validates configuration files chosen for import and writes the accepted ones into database
 * config tables. checkImportCandidatesNoGUI runs each candidate through a chain of checks:
 * filename casing against existing rows, extension, XML parsing, schema and allowed child type,
 * zip repair and the size limit. Each check records its result as a status on the candidate.
 * doInsertCandidateNoGUI then handles only candidates left at STATUS_READY, so the check pass must
 * run first on the same candidate objects. It hands the file content to insertConfiguration, which
 * replaces any existing "uncommitted" row for that id. largeFileEncountered is the only mutable
 * instance state; it is reset at the start of each check pass and read afterwards.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.function.BiConsumer;
import nl.ixvodex.util.function.Consumer;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class ConfigInsertNoGUI {
    private static final Logger log = LogManager.getLogger();
    public static final String NONE_DESCRIPTION = "None";
    // a negative value means that files don't have a max file size
    private final long maxFileSize;
    /**
     * Set when any candidate in the latest check pass exceeds maxFileSize; it is reset at the
     * start of every pass.
     */
    private boolean largeFileEncountered = false;
    private ExtendedDataSource dataSource;


    /**
     * Reads the limit from the environment variable maxConfigFileSizeMB, which may be fractional:
     * "2.5" becomes (long)(1048576 * 2.5) = 2621440 bytes. If the variable is absent or
     * unparsable, the value stays -1. A value of "0" is also treated as no limit, because the
     * check only applies when the limit is positive.
     */
    public ConfigInsertNoGUI(ExtendedDataSource dataSource) {
        String maxFileSizeMB = System.getenv("maxConfigFileSizeMB");
        long maxFileSize1 = -1;
        if (maxFileSizeMB != null) {
            try {
                maxFileSize1 = (long) (1024 * 1024 * Double.parseDouble(maxFileSizeMB));
            } catch (NumberFormatException e) {
                log.error("Error parsing maxFileSize %s %s", maxFileSizeMB, e);
            }
        }
        maxFileSize = maxFileSize1;

        this.dataSource = dataSource;

    }

    /**
     * The schema argument is the candidate's config type, as passed in by checkXmlContentNoGUI.
     * Read failures and validation failures are both logged at warn level and turned into false,
     * so callers see only the boolean, never the cause.
     */
    public static boolean primaryValidationCheck(File f, String schema, String description) {
        String xmlText;
        try {
            xmlText = FileUtils.readText(f);
        } catch (Exception e) {
            log.warn("Import.Warn: import of file failed: %s %s", description, e);
            return false;
        }
        try {
            XmlUtils.validate(schema, xmlText, CastorUtils.SCHEMA_FACTORY);
        } catch (Exception e) {
            log.warn("Import.Warn: import of file failed: %s %s", description, e);
            return false;
        }
        return true;
    }


    private static String getTypeFromCandidate(ConfigFileImportCandidateNoGUI candidate) throws SAXException {
        return ConfigManFileOperationsNoGUI.getType(candidate.getImportFile());
    }

    /**
     * For each candidate, the checks stop at the first failure, which sets a specific status and
     * skips to the next candidate. Null entries are skipped. Exceptions from the database query,
     * zip repair or memory probe are not caught per candidate, so they abort the whole pass.
     */
    public void checkImportCandidatesNoGUI(ConfigFileImportCandidateNoGUI[] candidates) throws Exception {
        largeFileEncountered = false;

        for (ConfigFileImportCandidateNoGUI candidate : candidates) {

            if (candidate == null) continue;

            File fSel = candidate.getImportFile();

            ConfigGroup configGroup = candidate.getConfigGroup();

            //Just set as false so we can use it later
            candidate.setSelected(false);

            String configType = ConfigManFileOperationsNoGUI.getConfigType(fSel, configGroup);

            // For ReportTemplates, an existing config type is kept when it equals the computed
            // type with its extension removed; in every other case the computed type overwrites
            // it.
            if (!(configGroup.getTableName().equals("ReportTemplates") && candidate.getConfigType().equals(FileUtils.getNameWithoutExt(configType)))) {
                candidate.setConfigType(configType);
            }
            candidate.setTableName(configGroup.getTableName());
            // This check runs first and queries the database for rows that share the descriptor.
            if (isDescriptorInconsistentNoGUI(fSel, configGroup)) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INCONSISTENT_FILENAME
                        , "Filename casing inconsistent with existing config type");
                continue;
            }
            if (!ConfigManFileOperationsNoGUI.hasValidExtension( fSel, configGroup.getFileType()) ) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_INVALID_EXTENSION
                        ,"Filename has invalid file extension");
                continue;
            }

            if(!checkXmlContentNoGUI(candidate, configGroup))
                continue;

            // A broken archive is repaired into a sibling "fix_" file, which is then moved over
            // the original, so the file on disk is changed in place. A failed repair throws out of
            // the pass.
            if (configGroup.getFileType() == ConfigFileTypeSimpleType.ZIP) {
                try {
                    ZipUtils.validateZipFile(fSel);
                } catch (IOException e) {
                    log.warn("Invalid zip file. Trying to fix file " + fSel);
                    File fixedFile = new File(fSel.getParentFile(), "fix_" + fSel.getName());
                    ZipUtils.fixZipFile(fSel, fixedFile);
                    FileUtils.move(fixedFile, fSel, StandardCopyOption.REPLACE_EXISTING);
                    log.warn("Successfully fixed file " + fSel);
                    candidate.setDescription("Successfully fixed file");
                }
                try {
                    //allocate a buffer of the file size to make sure the file fits in memory
                    byte[] bytes = new byte[(int) fSel.length()];
                } catch (OutOfMemoryError e) {
                    // The memory failure is rethrown as a checked Exception carrying the error's
                    // message and cause, which ends the pass for all remaining candidates.
                    throw new Exception(e.getMessage(), e.getCause());
                }
            }

            // The message rounds the limit to one decimal place: 2621440 bytes gives round(10 *
            // 2.5) / 10.0 = 2.5 Mb.
            if (maxFileSize > 0 && fSel.length() > maxFileSize) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_TOO_LARGE_CONFIG_FILE ,
                        "File exceeds maximum size of " + Math.round(10.0 * maxFileSize / (1024 * 1024)) / 10.0 + " Mb" );
                candidate.setDescription("Please check and/or split config file");
                largeFileEncountered = true;
                continue;

            }

            // An unchanged file, or one with a newer version, still reaches READY but stays
            // unselected.
            if ((candidate.getDiffStatus() != ConfigFileImportCandidateNoGUI.DiffStatus.UNCHANGED)
                    && !candidate.newerVersionExists()) {
                candidate.setSelected(true);
            }

            candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_READY,"Ready");
        }
    }

    /**
     * The checks run in this order: read the root XML type, validate against the schema, then
     * check the child type. Each failure sets a distinct status. Files that cannot be validated as
     * XML get an empty XML config type and pass.
     */
    private static boolean checkXmlContentNoGUI(ConfigFileImportCandidateNoGUI candidate, ConfigGroup configGroup) {
        if (isValidatableXmlNoGUI(candidate, configGroup)) {
            try {
                candidate.setXmlConfigType(getTypeFromCandidate(candidate));
            } catch (SAXException e) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_EXCEPTION,
                                "Cannot parse XML");
                candidate.setStatusException(e);
                return false;
            }
            if (!primaryValidationCheck( candidate.getImportFile(), candidate.getConfigType()
                    , candidate.toString())) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_VALIDATION_FAILED,
                        "XML Primary Validation failed");
                return false;
            }
            if (!isAllowableChildNoGUI(candidate, configGroup)) {
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_ILLEGAL_CHILD
                        ,"This type of configuration file is not allowed");
                return false;
            }
        } else candidate.setXmlConfigType("");
        return true;
    }

    /**
     * When the group's child-type list rejects the file, RootConfigFiles still accepts a file
     * whose name ends in clientConfig.xml.
     */
    private static boolean isAllowableChildNoGUI(ConfigFileImportCandidateNoGUI candidate, ConfigGroup configGroup) {
        boolean isAllowable = checkAllowableChildNoGUI(configGroup,candidate.getXmlConfigType());
        // config root folder can contain clientConfig.xml as well..
        if (!isAllowable) {
            if (TextUtils.equals("RootConfigFiles", configGroup.getTableName()))
                return candidate.getImportFile().getName().endsWith("clientConfig.xml");
            else return false;
        } else
            return true;
    }

    /**
     * XML groups are always validated. RootConfigFiles is validated only for names ending in
     * clientConfig.xml. Every other file type is never validated.
     */
    private static boolean isValidatableXmlNoGUI(ConfigFileImportCandidateNoGUI candidate, ConfigGroup configGroup) {
        ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        if (fileType == ConfigFileTypeSimpleType.XML) {
            return true;
        } else if (TextUtils.equals("RootConfigFiles", configGroup.getTableName())){
            return candidate.getImportFile().getName().endsWith("clientConfig.xml");
        } else {
            return false;
        }
    }

    /**
     * A candidate not at STATUS_READY is logged with its message and exception, and the method
     * returns false. Insert failures are also logged and returned as false rather than thrown.
     */
    public  boolean doInsertCandidateNoGUI(ConfigFileImportCandidateNoGUI candidate) throws Exception {
        if(candidate.getStatus()!=ConfigFileImportCandidateStatus.STATUS_READY){
            log.warn("%s:%s:%s",candidate.getImportFile().getName(),candidate.getStatusMessage()
                    ,candidate.getStatusException());
            return false;
        }

        ConfigGroup configGroup = candidate.getConfigGroup();
        String tableName = configGroup.getTableName();
        File f = candidate.getImportFile();
        String description = f.getName();
        // Files in subdirectories are described by their path relative to the node, so names stay
        // distinct across folders.
        if (candidate.isSubDir()) {
            description = candidate.getPathRelativeToNode() + "/" + description;
        }
        String id = ConfigManFileOperationsNoGUI.getConfigType(f, configGroup);

        // This mirrors the ReportTemplates rule in checkImportCandidatesNoGUI, so the id matches
        // the config type kept there.
        if(tableName.equals("ReportTemplates") && FileUtils.getNameWithoutExt(id).equals(candidate.getConfigType()))
            id = candidate.getConfigType();

        // Because the version is always "uncommitted", insertConfiguration first deletes the
        // previous uncommitted row with the same id.
        String version =  "uncommitted";
        String name = candidate.getDescription();
        ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        int synchLevel = 9;

        boolean isTextTypeConfigFile = ConfigInsertNoGUI.isTextConfigFileType(fileType);

        String data = null;

        InputStream inputStream = null;

        // Text types are read fully into a string. MapLayers content is gzipped in memory. An
        // empty binary file becomes a one-byte stream. Any other binary file is streamed from disk
        // during the insert and closed in the finally block.
        if (isTextTypeConfigFile) {
            data = IOUtils.readText(FileUtils.readBytes(f), f.getPath(), Charset.defaultCharset(), false);
        } else if (tableName.equals("MapLayers")) {
            inputStream = new ByteArrayInputStream(getGZIPBytes(f));
        } else if (f.length() == 0) {
            // an empty file is stored as a single byte
            byte[] buf = {(byte) 0x80};
            inputStream = new ByteArrayInputStream(buf);
        } else {
            inputStream = FileUtils.newBufferedInputStream(f);
        }
        try {
            insertConfiguration(tableName, id, description, version, fileType, name, synchLevel, data,
                    inputStream, candidate.getHash());
        } catch (Exception e) {
            log.error("Import.Error: error occurred when attempting to insert %s into table %s %s", f, tableName, e);
            return false;
        } finally {
            if (inputStream != null) inputStream.close();
        }
        return true;
    }

    /**
     * The hash column is written only when the table has one. Exactly one of asString and
     * asInputStream is used, chosen by ConfigGroup.isTextConfigFileType; the other is ignored.
     */
    public void insertConfiguration(String tableName, String id, String description, String version, ConfigFileTypeSimpleType fileType, String name, Integer synchLevel,
                                    String asString, InputStream asInputStream, String fileHash) throws Exception {
        boolean hashSupported = dataSource.getTableMetaData(tableName).containsColumn("hash");
        boolean isBinaryType = !ConfigGroup.isTextConfigFileType(fileType);
        String user = FewsSqlUtils.getTruncatedUserId();

        String idColumn = ConfigFileDetails.getIDName(tableName);

        // The delete is committed on its own before the insert runs, so the old uncommitted row is
        // already gone if the insert then fails.
        if ("uncommitted".equals(version)) {
            dataSource.execute("DELETE FROM " + tableName + " WHERE "
                    + idColumn + "=? AND version=?", (BiConsumer) (c, s) -> {
                ExtendedConnection conn = (ExtendedConnection) c;
                ExtendedPreparedStatement stmt = (ExtendedPreparedStatement) s;
                stmt.setString(idColumn, id);
                stmt.setString("version", "uncommitted");
                stmt.executeUpdate();
                conn.commit();
            });
        }

        String dataColumn = ConfigFileDetails.getDataColumnName(tableName);
        // Parameters are bound by column name through ExtendedPreparedStatement rather than by
        // position.
        String insertSQL = "INSERT INTO " + tableName + "(" + idColumn +
                " , version, name, description, creationUserId, " + dataColumn + ", expiryTime, synchLevel " +
                (hashSupported ? ", hash)" : ")");

        dataSource.execute(insertSQL, (Consumer) s -> {
            ExtendedPreparedStatement stmt = (ExtendedPreparedStatement) s;
            stmt.setString(idColumn, id);
            stmt.setString("version", version);
            stmt.setString("name", name);
            stmt.setString("description", description);
            stmt.setString("creationUserId", user);
            if (hashSupported) stmt.setString("hash", fileHash);

            if (isBinaryType) {
                stmt.setBinaryStream(dataColumn, asInputStream);
            } else {
                stmt.setString(dataColumn, asString);
            }

            // The far-future expiry keeps the row inside isDescriptorInconsistentNoGUI's filter,
            // which selects rows expiring more than a day after the transaction start.
            stmt.setTimestamp("expiryTime", DateUtils.YEAR2100);
            stmt.setInt("synchLevel", synchLevel);
            FewsSqlUtils.commitInsert(stmt);
        });
    }

    public static boolean isTextConfigFileType(ConfigFileTypeSimpleType fileType) {
        return (fileType == ConfigFileTypeSimpleType.XML) || (fileType == ConfigFileTypeSimpleType.HTML) || (fileType == ConfigFileTypeSimpleType.TXT);
    }

    /**
     * A file that is already compressed is returned as is. Otherwise the content is gzipped into a
     * chunked in-memory buffer, so the whole result must fit in memory.
     */
    public static byte[] getGZIPBytes(File file) throws IOException {
        if (FileUtils.isCompressed(file)) return FileUtils.readBytes(file);
        try (ChunkedByteArrayOutputStream outStream = new ChunkedByteArrayOutputStream()) {
            try (InputStream in = FileUtils.newBufferedInputStream(file);
                 BufferedOutputStream gzip = new BufferedOutputStream(
                         new GZIPOutputStream(new BufferedOutputStream(outStream)))
            ) {
                IOUtils.copy(in, gzip, new byte[1024]);
                gzip.flush();

            }
            // The buffer is read only after the inner try block has closed the gzip stream, which
            // writes the gzip trailer; reading it inside that block would return incomplete data.
            return outStream.toByteArray();
        }
    }


    /**
     * Returns true on the first row whose value differs from the file's descriptor. Whether rows
     * differing only in case are returned at all depends on how the database compares strings with
     * "=".
     */
    private boolean isDescriptorInconsistentNoGUI(File file, ConfigGroup configGroup) throws Exception {
        String table = configGroup.getTableName();
        String columnName = configGroup.getColumnName();
        String fileDescriptor = ConfigManFileOperationsNoGUI.getConfigType(file, configGroup);

        String selectFileDescriptors = "SELECT " + columnName +
                " FROM " + table + " WHERE " + columnName + " = ? AND expiryTime > ?";

        boolean inconsistentDescriptor = dataSource.parse(selectFileDescriptors, ps -> {
            ps.setString(columnName, fileDescriptor);
            // 86400000 ms is one day, so only rows expiring more than a day after the transaction
            // start are compared.
            ps.setTimestamp("expiryTime", ps.getConnection().getTransactionStartTime() + 86400000L);
        }, rs -> {
            while (rs.next()) {
                String existingJobDescriptor = rs.getString(1);
                // This reports an inconsistency when a returned value differs from the file
                // descriptor, including a difference only in case.
                if (!existingJobDescriptor.equals(fileDescriptor)) {
                    return true;
                }
            }
            return false;
        });

        return inconsistentDescriptor;
    }


    /**
     * A null child-type list allows any type. Null entries in the list are skipped, and the
     * comparison ignores case. On failure, the allowed types are logged joined with ", ".
     */
    public static boolean checkAllowableChildNoGUI(ConfigGroup configGroup, String xmlConfigType) {
        String childTypesAllowed[] = configGroup.getChildTypes();
        if (childTypesAllowed == null) return true;
        for (String childType : childTypesAllowed) {
            if (childType != null && childType.equalsIgnoreCase(xmlConfigType)) return true;
        }
        String allowableChildren = TextUtils.join(childTypesAllowed, ", ");
        log.warn("Import.Warn: import failed as xml file type "+
                xmlConfigType + " incompatible with node " + configGroup
        +"\nAllowable xml file type(s): "+allowableChildren);
        return false;
    }


    /**
     * Reflects only the most recent call to checkImportCandidatesNoGUI.
     */
    public boolean isLargeFileEncountered(){
        return this.largeFileEncountered;
    }
}
