/*
 * Validates configuration import candidates and writes them into database tables.
 * checkImportCandidatesNoGUI runs each candidate through a chain of checks: filename casing
 * against existing rows, extension, XML schema and allowed root type, zip repair and the size
 * limit. The first failure adds a message and skips that candidate. Otherwise the candidate is
 * marked ready and is selected if it changed and no newer version exists. doInsertCandidateNoGUI
 * accepts only ready candidates, so it has to run after the check. It loads the file as text, gzip
 * bytes or a stream and hands it to insertConfiguration, which clears earlier uncommitted rows of
 * the same config type and then inserts the new row. largeFileEncountered is instance state that
 * is reset at the start of each check run.
 */
package nl.ixvodex.fews.common.configupload;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.CopyOption;
import java.nio.file.StandardCopyOption;
import java.util.zip.GZIPOutputStream;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastBufferedInputStream;
import nl.ixvodex.util.io.FastByteArrayInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public final class ConfigInsertNoGUI {
    private static final Logger log = LogManager.getLogger();

    public static final String NONE_DESCRIPTION = "None";

    /**
     * The limit is in bytes. -1, used when the variable is unset or unparseable, disables the size
     * check, because the check requires a positive value.
     */
    private final long maxFileSize;
    private boolean largeFileEncountered = false;
    private ExtendedDataSource dataSource;

    public ConfigInsertNoGUI(ExtendedDataSource dataSource) {
        String maxSizeMegaBytesAsString = SystemUtils.getenv("maxConfigFileSizeMB");
        long maxFileSize = -1;
        if (maxSizeMegaBytesAsString != null) {
            try {
                double maxSizeMegaBytes = Double.parseDouble(maxSizeMegaBytesAsString);
                // For example, "2.5" gives 2.5 * 1024 * 1024 = 2621440 bytes.
                maxFileSize = (long) (maxSizeMegaBytes * 1024 * 1024);
            } catch (NumberFormatException e) {
                // After a parse failure maxFileSize stays -1, so no limit applies.
                log.error("Error parsing maxFileSize %s %s", maxSizeMegaBytesAsString, e);
            }
        }
        this.maxFileSize = maxFileSize;
        this.dataSource = dataSource;
    }

    /**
     * Reads the whole file as text and validates it against the schema for configType. A failure
     * in either step is logged under the given name and yields false instead of an exception.
     */
    public static boolean primaryValidationCheck(File file, String configType, String fileNameWithoutExt) {
        String contentString;
        try {
            contentString = FileUtils.readText(file);
        } catch (Exception e) {
            log.warn("Import.Warn: import of file failed: %s %s", fileNameWithoutExt, e);
            return false;
        }
        try {
            XmlUtils.validate(configType, contentString, CastorUtils.SCHEMA_FACTORY);
        } catch (Exception e) {
            log.warn("Import.Warn: import of file failed: %s %s", fileNameWithoutExt, e);
            return false;
        }
        return true;
    }

    public void checkImportCandidatesNoGUI(ConfigFileImportCandidateNoGUI[] configFileImportCandidates, ArrayBuilder<String> errorMessages) throws Exception {
        // The flag is reset so that isLargeFileEncountered describes only this run.
        largeFileEncountered = false;
        for (ConfigFileImportCandidateNoGUI candidate : configFileImportCandidates) {
            if(candidate==null) continue; //can happen
            File file = candidate.getImportFile();
            ConfigGroup configGroup = candidate.getConfigGroup();
            // Each candidate starts out deselected, so one that fails any check stays unselected.
            // Only the final ready branch can select it again.
            candidate.setSelected(false);

            String type = ConfigManFileOperationsNoGUI.getConfigType(file, configGroup);

            boolean isReportTemplate = configGroup.getTableName().equals("ReportTemplates");
            // For report templates, the existing config type is kept when it equals the fresh type
            // without its extension. For example, "Report" stays as is against "Report.html".
            // Otherwise the fresh type replaces it.
            if (!(isReportTemplate && candidate.getConfigType().equals(FileUtils.getNameWithoutExt(type)))) {
                candidate.setConfigType(type);
            }
            candidate.setTableName(configGroup.getTableName());

            // This database query can throw, and an exception here ends the whole run rather than
            // skipping the candidate.
            if(isDescriptorInconsistentNoGUI(file, configGroup)) {
                //e.g. KeepASpamFile.html other than keepaspamfile.html respectively KeepASpamFile.html.default, etc.
                errorMessages.add(String.format("Filename casing of %s inconsistent with existing config", file.getName()));
                continue;
            }
            if (!ConfigManFileOperationsNoGUI.hasValidExtension(file, configGroup.getFileType())) {
                errorMessages.add(String.format("Filename %s has invalid file extension", file.getName()));
                continue;
            }
            // On failure checkXmlContentNoGUI has already added its own message.
            if (!checkXmlContentNoGUI(candidate, configGroup, errorMessages))
                continue;
            if (configGroup.getFileType() == ConfigFileTypeSimpleType.ZIP) {
                try {
                    // On IOException the archive is repaired into a "fix_" sibling, which is then
                    // moved over the original, so the file on disk changes. An exception from the
                    // repair itself propagates out of the method.
                    ZipUtils.validateZipFile(file);
                } catch (IOException e) {
                    log.warn("Invalid zip file. Trying to fix file %s", file);
                    File fixedFile = new File(file.getParentFile(), "fix_" + file.getName());
                    ZipUtils.fixZipFile(file, fixedFile);
                    FileUtils.move(fixedFile, file, new CopyOption[]{StandardCopyOption.REPLACE_EXISTING});
                    log.warn("Successfully fixed file %s", file);
                    candidate.setDescription("Successfully fixed file");
                }

                // probe whether there is enough memory to hold the whole file
                try {
                    byte[] tmp = new byte[(int) file.length()];
                } catch (OutOfMemoryError e1) {
                    // Running out of memory is turned into an ordinary Exception with the same
                    // message and cause, which stops the whole run.
                    throw new Exception(e1.getMessage(), e1.getCause());
                }
            }

            // An oversized file is reported and flagged. It is neither selected nor set to ready,
            // so doInsertCandidateNoGUI will reject it.
            if (maxFileSize > 0 && file.length() > maxFileSize) {
                errorMessages.add(String.format(
                        "%s exceeds maximum size of %f Mb. Please check and/or split config file",
                        file.getName(), Math.round(10*(maxFileSize/(1024d * 1024)))/10d));
                largeFileEncountered = true;
            } else {
                // A candidate is selected only when its diff status is not UNCHANGED and no newer
                // version exists. It is marked ready either way.
                if (candidate.getDiffStatus() != ConfigFileImportCandidateNoGUI.DiffStatus.UNCHANGED &&
                        !candidate.newerVersionExists()) {
                    candidate.setSelected(true);
                }
                candidate.setStatusAndMessage(ConfigFileImportCandidateStatus.STATUS_READY, "Ready");
            }
        }
    }

    /**
     * Non-XML groups pass without any checks. For XML, the steps run in order: detect the root
     * type, read and validate against the candidate's config type, then check that the root type
     * is allowed in the group. The first failure adds a message and returns false.
     */
    private static boolean checkXmlContentNoGUI(ConfigFileImportCandidateNoGUI candidate, ConfigGroup configGroup, ArrayBuilder<String> xmlErrorMessages) {
        if (!isValidatableXmlNoGUI(candidate, configGroup))
            return true;
        String xmlDataString;
        try {
            // The detected XML type is stored on the candidate before validation because
            // isAllowableChildNoGUI reads it back from there.
            candidate.setXmlConfigType(ConfigManFileOperationsNoGUI.getType(candidate.getImportFile()));
        } catch (SAXException e) {
            xmlErrorMessages.add(String.format("Cannot parse XML of %s due to %s", candidate.getImportFile().getName(), e.getMessage()));
            return false;
        }
        try {
            xmlDataString = FileUtils.readText(candidate.getImportFile());
            XmlUtils.validate(candidate.getConfigType(), xmlDataString, CastorUtils.SCHEMA_FACTORY);
        } catch (Exception e) {
            xmlErrorMessages.add(String.format("XML Primary Validation failed of %s due to %s", candidate.getImportFile().getName(), e.getMessage()));
            return false;
        }

        if (!isAllowableChildNoGUI(candidate, configGroup)) {
            xmlErrorMessages.add(String.format("The type of configuration of %s is not allowed at %s", candidate.getImportFile().getName(), configGroup.getGroupName()));
            return false;
        }
        return true;
    }

    private static boolean isAllowableChildNoGUI(ConfigFileImportCandidateNoGUI candidate, ConfigGroup configGroup) {
        // The group's child list is consulted first, and it logs a warning on a mismatch. A file
        // ending in clientConfig.xml is still accepted under the RootConfigFiles table.
        if (checkAllowableChildNoGUI(configGroup, candidate.getXmlConfigType()))
            return true;
        if (!TextUtils.equals("RootConfigFiles", configGroup.getTableName()))
            return false;
        return candidate.getImportFile().getName().endsWith("clientConfig.xml");
    }

    /**
     * Every group of type XML is validated. In other groups, only a file ending in
     * clientConfig.xml under the RootConfigFiles table is validated.
     */
    private static boolean isValidatableXmlNoGUI(ConfigFileImportCandidateNoGUI candidate, ConfigGroup configGroup) {
        if (configGroup.getFileType() == ConfigFileTypeSimpleType.XML)
            return true;
        if (!TextUtils.equals("RootConfigFiles", configGroup.getTableName()))
            return false;
        return candidate.getImportFile().getName().endsWith("clientConfig.xml");
    }

    public boolean doInsertCandidateNoGUI(ConfigFileImportCandidateNoGUI candidate, final ArrayBuilder<String> insertMessages) throws Exception {
        // STATUS_READY is set only by checkImportCandidatesNoGUI, so a candidate that was never
        // checked, or that failed a check, is logged and refused.
        if (candidate.getStatus() != ConfigFileImportCandidateStatus.STATUS_READY) {
            log.warn("%s:%s:%s",
                    candidate.getImportFile().getName(), candidate.getStatusMessage(), candidate.getStatusException());
            return false;
        }
        ConfigGroup configGroup = candidate.getConfigGroup();
        String tableName = configGroup.getTableName();

        File file = candidate.getImportFile();
        String description = candidate.getDescription();

        String path = file.getName();
        // Files in subdirectories are stored under their relative path, e.g. "icons/a.png" rather
        // than "a.png".
        if (candidate.isSubDir())
            path = candidate.getPathRelativeToNode() + "/" + path;
        String configType = ConfigManFileOperationsNoGUI.getConfigType(file, configGroup);
        boolean isReportTemplate = tableName.equals("ReportTemplates");
        // This applies the same report-template rule as the check loop, so the stored config type
        // matches the one the candidate was validated with.
        if (isReportTemplate && FileUtils.getNameWithoutExt(configType).equals(candidate.getConfigType()))
            configType = candidate.getConfigType();

        boolean TextConfigFileType = isTextConfigFileType(configGroup.getFileType());


        String dataString = null;
        FastBufferedInputStream dataStream = null;
        // Text types are read fully into a string using the default charset. MapLayers files are
        // loaded as gzip-compressed bytes. An empty file becomes a one-byte array holding
        // Byte.MIN_VALUE. All other files are streamed from disk.
        if (TextConfigFileType)
            dataString = IOUtils.readText(FileUtils.readBytes(file), file.getPath(), Charset.defaultCharset(), false);
        else if (tableName.equals("MapLayers"))
            dataStream = new FastByteArrayInputStream(getGZIPBytes(file));
        else if (file.length() == 0)
            dataStream = new FastByteArrayInputStream(new byte[]{Byte.MIN_VALUE});
        else
            dataStream = FastBufferedInputStream.create(FileUtils.newBufferedInputStream(file), file);
        try {
            // Each insert uses version "uncommitted" and sync level 9. A failure becomes a message
            // and a false return, and the finally block closes the stream on every path.
            insertConfiguration(tableName, configType, path, "uncommitted", configGroup.getFileType(), description, 9, dataString, dataStream, candidate.getHash());
        } catch (Exception e) {
            insertMessages.add(String.format("Import.Error: error occurred when attempting to insert %s into table %s %s", file, tableName, e));
            return false;
        } finally {
            if (dataStream != null)
                dataStream.close();
        }
        return true;
    }

    public void insertConfiguration(final String tableName, final String configType, final String path, final String version, final ConfigFileTypeSimpleType configFileType, final String description, final Integer synchLevel, final String dataString, final InputStream dataStream, final String hash) throws Exception {
        // The hash is written only when the table actually has a hash column.
        boolean hasHashColumn = dataSource.getTableColumnNames(tableName).contains("hash");
        // The flag is true for non-text file types, which are written as a binary stream. Text
        // types are written as a string.
        final boolean TextConfigFileType = !ConfigGroup.isTextConfigFileType(configFileType);

        final String creationUserId = FewsSqlUtils.getTruncatedUserId();

        final String idColumnName = ConfigFileDetails.getIDName(tableName);
        // The delete is committed on its own before the insert. If the insert then fails, no
        // uncommitted row remains for this config type.
        if (version.equals("uncommitted")) {
            // First remove previously uncommitted rows for the same configType
            dataSource.execute("DELETE FROM " + tableName + " WHERE " + idColumnName + "=? AND version=?",
                    (connection, deleteStat) -> {
                        deleteStat.setString(idColumnName, configType);
                        deleteStat.setString("version", "uncommitted");
                        deleteStat.executeUpdate();
                        connection.commit();
                    }
            );
        }
        final String dataColumnName = ConfigFileDetails.getDataColumnName(tableName);
        // When the table has a hash column, "hash" is appended and closes the column list.
        // Otherwise only the closing parenthesis is added.
        String insertString = String.format("INSERT INTO %s(%s , version, name, description, creationUserId, %s, expiryTime, synchLevel %s",
                tableName, idColumnName, dataColumnName, hasHashColumn ? ", hash)" : ')');
        dataSource.execute(insertString, (stat) -> {
            stat.setString(idColumnName, configType);
            stat.setString("version", version);
            stat.setString("name", path);
            stat.setString("description", description);
            stat.setString("creationUserId", creationUserId);
            if (hasHashColumn)
                stat.setString("hash", hash);
            if (TextConfigFileType)
                stat.setBinaryStream(dataColumnName, dataStream);
            else
                stat.setString(dataColumnName, dataString);
            // Every inserted row gets the same fixed expiry timestamp, DateUtils.YEAR2100.
            stat.setTimestamp("expiryTime", DateUtils.YEAR2100);
            stat.setInt("synchLevel", synchLevel);

            FewsSqlUtils.commitInsert(stat);
        });

    }

    public static boolean isTextConfigFileType(ConfigFileTypeSimpleType configFileType) {
        return configFileType == ConfigFileTypeSimpleType.XML
                || configFileType == ConfigFileTypeSimpleType.HTML
                || configFileType == ConfigFileTypeSimpleType.TXT;
    }

    /**
     * A file that is already compressed is returned byte for byte. Any other file is
     * gzip-compressed in memory, so the whole result is held at once.
     */
    public static byte[] getGZIPBytes(File file) throws IOException {
        if (FileUtils.isCompressed(file)) { //already compressed
            return FileUtils.readBytes(file);
        }
        try (ChunkedByteArrayOutputStream gzipCompressed = new ChunkedByteArrayOutputStream(file)){
            try (InputStream fileStream = FileUtils.newBufferedInputStream(file);
                 GZIPOutputStream gzipStream = new GZIPOutputStream(gzipCompressed)) {
                // The inner try closes the gzip stream before toByteArray is called. Closing it
                // writes the gzip trailer, and without that the returned bytes would be
                // incomplete.
                fileStream.transferTo(gzipStream);
            }
            return gzipCompressed.toByteArray();
        }
    }

    /**
     * True only when the query returns a row whose value differs from configType, including a
     * difference in case only.
     */
    private boolean isDescriptorInconsistentNoGUI(File file, ConfigGroup configGroup) throws Exception {
        String tableName = configGroup.getTableName();
        String colDescriptor = configGroup.getColumnName();
        String configType = ConfigManFileOperationsNoGUI.getConfigType(file, configGroup);
        // Only rows whose expiryTime is later than the transaction start time plus 86400000 ms (24
        // hours) are compared.
        String sql = "SELECT " + colDescriptor + " FROM " + tableName + " WHERE " + colDescriptor + " = ? AND expiryTime > ?";

        return dataSource.parse(sql, stat -> {
                    stat.setString(colDescriptor, configType);
                    stat.setTimestamp("expiryTime", stat.getConnection().getTransactionStartTime() + 86400000L);
                },
                rs -> {
            while (rs.next()) {
                if (!rs.getString(1).equals(configType))
                    return true;
            }
            return false;
        });
    }

    /**
     * A null child list allows any type, and null entries in the list are skipped. Matching
     * ignores case, so "Topology" matches "topology". On a mismatch the allowed types are logged
     * before false is returned.
     */
    public static boolean checkAllowableChildNoGUI(ConfigGroup configGroup, String xmlConfigType) {
        String[] allowableChildren = configGroup.getChildTypes();
        if (allowableChildren == null) return true;
        for (String allowableChild : allowableChildren) {
            if (allowableChild != null && allowableChild.equalsIgnoreCase(xmlConfigType))
                return true;
        }
        String childrenList = TextUtils.join(allowableChildren, ", ");
        log.warn("Import.Warn: import failed as xml file type %s incompatible with node %s%nAllowable xml file type(s): %s",
                xmlConfigType, configGroup, childrenList);
        return false;
    }

    /**
     * True when the most recent check run found at least one file larger than maxFileSize.
     */
    public boolean isLargeFileEncountered() {
        return largeFileEncountered;
    }

}
