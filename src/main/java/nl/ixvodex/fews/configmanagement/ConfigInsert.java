package nl.ixvodex.fews.configmanagement;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.configmanagement.fileimport.ConfigFileImportCandidate;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.libx.msaccess.MsAccessExtendedConnection;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * ConfigInsert provides the utilities necessary to import config files
 * into the database, returning false in the event of an error
 */
public class ConfigInsert {

    private static final Logger log = Logger.getLogger(ConfigInsert.class);

    private ConfigDataAccess mConfigDataAccess;             //Save db reference in current scope
    private ConfigValidate mConfigValidate;
    private long maxFileSize;
    private boolean largeFileEncountered = false;
    private boolean doCaseInsensitiveCheckWithUpper = false;

    public ConfigInsert(ConfigDataAccess configDataAccess,
                        ConfigValidate configValidate) {
        mConfigDataAccess = configDataAccess;
        mConfigValidate = configValidate;

        // The property is in megabytes and is stored as bytes: "2.5" gives 2.5 * 1048576 =
        // 2621440. A missing property gives -1 and an unparsable one leaves 0. Both turn the size
        // check off, since it only runs for values above 0.
        String size = GlobalProperties.get("maxConfigFileSizeMB");
        if (size != null) {
            try {
                maxFileSize = (long) (1024d * 1024d * Double.valueOf(size));
            } catch (NumberFormatException e) {
                log.error("Error parsing maxFileSize " + size, e);
            }
        } else {
            maxFileSize = -1;
        }

        try {
            // Case-insensitive checks are never done on MS Access. Other databases enable them
            // only when doCaseConsistencyCheckOnMc is "true" in any case. If getting the
            // connection fails, the flag stays false.
            ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
            try {
                if (connection instanceof MsAccessExtendedConnection) {
                    doCaseInsensitiveCheckWithUpper = false;
                } else {
                    String text = GlobalProperties.get("doCaseConsistencyCheckOnMc", "false");
                    doCaseInsensitiveCheckWithUpper = text.equalsIgnoreCase("true");
                }
            } finally {
                connection.close();
            }
        } catch (SQLException e) {
            log.error("Error with database connection", e);
        }
    }

    /**
     * Perform a case insensitive name check for entries already present in the database
     *
     * @param importFile file to check
     * @param node containing configuration
     * @return true if node with same case insensitive name already exists in database
     * @throws SQLException when case insensitive check fails
     */
    private boolean isDescriptorInconsistent(File importFile, ConfigurationNode node) throws SQLException, DataStoreException {

        String alreadyExistsSql = null;
        String tableName = node.getTableName();
        String columnName = node.getColumnName();
        String configType = ConfigManFileOperations.getConfigType(importFile, node);

        // With UPPER, the query also finds stored names that differ from configType only in case.
        // The parameter is upper-cased to match.
        if (doCaseInsensitiveCheckWithUpper) {
            alreadyExistsSql = "SELECT " + columnName + " FROM " + tableName +
                    " WHERE UPPER(" + columnName + ") = ?";
        } else {
            // this is case sensitive
            alreadyExistsSql = "SELECT " + columnName + " FROM " + tableName +
                    " WHERE " + columnName + " = ?";
        }

        boolean config_exists = false;

        ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(alreadyExistsSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            try {
                statement.setString(1, doCaseInsensitiveCheckWithUpper ? configType.toUpperCase() : configType);
                ExtendedResultSet rs = statement.executeQuery();
                try {
                    // A row equal to configType is an existing config that will get a new version.
                    // Only a row spelled differently makes the result true.
                    while (rs.next()) {
                        String db_configtype = rs.getString(1);
                        // if the db_configtype is the same string, then
                        // the file will be added as a new version
                        // so if the string is different, return true
                        if (!db_configtype.equals(configType)) {
                            return true;
                        }
                    }
                    return config_exists;
                } finally {
                    rs.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    public static void insertConfigurationWithinTransaction(nl.ixvodex.sql.ExtendedConnection conn,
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
        // Binary file types are stored as a blob from bytes, and text types as a string from
        // xmlString. The other argument is not used.
        boolean isBinary = !nl.ixvodex.fews.common.configupload.ConfigGroup.isTextConfigFileType(fileType);
        String userId = nl.ixvodex.fews.common.sql.FewsSqlUtils.getTruncatedUserId();
        String idName = nl.ixvodex.fews.common.configupload.ConfigFileDetails.getIDName(tableName);
        String dataName = nl.ixvodex.fews.common.configupload.ConfigFileDetails.getDataColumnName(tableName);

        // Parameters are bound by column name below. The id and data column names depend on the
        // table.
        String sql = String.format(
                "INSERT INTO %s(%s , version, name, description, creationUserId, %s, expiryTime, synchLevel)",
                tableName, idName, dataName);

        try (nl.ixvodex.sql.ExtendedPreparedStatement stmt = conn.prepareStatement(sql)) {

            stmt.setString(idName, configId);
            stmt.setString("version", version);
            stmt.setString("name", textconfig);
            // With a table path, the description is stored as path/descriptor, for example
            // "sub/a.xml". Without one, it is the descriptor alone.
            String desc = tablePath != null ? tablePath + "/" + descriptor2 : descriptor2;
            stmt.setString("description", desc);
            stmt.setString("creationUserId", userId);

            if (isBinary) {
                stmt.setBlob(dataName, bytes);
            } else {
                stmt.setString(dataName, xmlString);
            }

            // Stored with the DateUtils.YEAR2100 expiry, which lies beyond the one-day filter used
            // in isDescriptorInconsistent.
            stmt.setTimestamp("expiryTime", nl.ixvodex.util.DateUtils.YEAR2100);
            stmt.setInt("synchLevel", synchlevel);
            nl.ixvodex.fews.common.sql.FewsSqlUtils.executeInsert(stmt);
        }
    }

    /**
     * Perform a case sensitive name check for entries already present in the database
     *
     * @param importFile file to check
     * @param node containing configuration
     * @return true if node with same case sensitive name already exists in database
     * @throws SQLException when case sensitive check fails
     */
    public static boolean hasEntry(File importFile, ConfigurationNode node) throws SQLException, DataStoreException {

        // This is static, so it can be called without an instance. It always compares exactly,
        // whatever doCaseConsistencyCheckOnMc says, and returns true if at least one row matches.
        String tableName = node.getTableName();
        String columnName = node.getColumnName();
        String configType = ConfigManFileOperations.getConfigType(importFile, node);

		// this is case sensitive
		String alreadyExistsSql = "SELECT " + columnName + " FROM " + tableName +
				" WHERE " + columnName + " = ?";

        boolean config_exists = false;

        ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
        try {
            ExtendedPreparedStatement statement = connection.prepareStatement(alreadyExistsSql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            try {
                statement.setString(1, configType);
                ExtendedResultSet rs = statement.executeQuery();
                try {
                    if (rs.next()) {            // note config_exists remains false if nothing is matched
                        config_exists = true;
                    }
                } finally {
                    rs.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
        return config_exists;
    }

	/**
	 * Add a new node, catching and reporting any errors which occur
	 * @param configType type of node to add
	 * @param node node to add
	 * @param tableName table containing nodes
	 * @param columnName column containing node
	 * @param version version of node
	 * @param importFile path to node
	 * @param description user's description of node
	 * @param synchLevel configuration synchronisation level
     * @param textContent file contents for xml or htm files
     * @param binaryContent file contents for zip files
	 */
    private boolean addNewNode(String configType, ConfigurationNode node, String tableName, String columnName,
                                      String version, String importFile, String description, Integer synchLevel,
                                      String textContent, byte[] binaryContent) {
		boolean success = true;
		try {
			// The default row is written only after the configuration row was inserted. Any
			// exception from either step is logged and turned into false instead of being thrown.
			try {
				insertConfiguration(tableName, configType, importFile, version, node.getFileType(), description, synchLevel,
                        textContent, binaryContent);
				insertDefaultConfiguration(tableName, columnName, configType, version);
			} catch (SQLException e) {
				log.warn("Import.Warn: error occurred when attempting to insert " + configType + " into table " + tableName +
                        ". Check that the default table points to an existing configuration.", e);
				success = false;
			} catch (Exception e) {
				log.warn("Import.Warn: error occurred when attempting to insert " + configType + " into table " + tableName, e);
				success = false;
			}

		} catch (Exception e) {
			log.warn("Import.Warn: error occurred when attempting to insert " + configType + " into table " + tableName, e);
			success = false;
		}
		return success;
	}


    private boolean primaryValidationCheck(ConfigFileImportCandidate theCandidate) {
        String text;
        // Content already held by the candidate is validated in preference to re-reading the file.
        // A read failure or an exception from the validator gives false, the same as a failed
        // validation.
        if (theCandidate.getFileContent() != null) {
            text = theCandidate.getFileContent();
        } else {
            try {
                text = FileUtils.readText(theCandidate.getImportFile());
            } catch (Exception e) {
                log.warn("Import.Warn: import of file failed: " + theCandidate, e);
                return false;
            }
        }
        try {
            if (mConfigValidate.importValidationCheckCastor(theCandidate.getConfigType(), text)) {
                return true;
            }
        } catch (Exception e) {
            log.warn("Import.Warn: import of file failed: " + theCandidate, e);
        }
        return false;
	}

	/**
	 * Insert details of a configuration into the database.
     * The fileContent or binaryContent should be set depending on configType
	 * @param tableName The table containing the configurations
	 * @param columnValue The Column Value (e.g. SPAN30)
	 * @param fileName The Name of the imported file
	 * @param version The version of the imported file
	 * @param configType The configFileType of the node
	 * @param description The description entered by the user on import
	 * @param synchLevel The synchLevel entered by the user on import
	 * @throws Exception
	 */
	private void insertConfiguration(String tableName, String columnValue, String fileName,
			String version, ConfigFileTypeSimpleType configType, String description, Integer synchLevel,
                                     String textContent, byte[] binaryContent) throws Exception {

        // Only XML and HTML are stored as text in a CLOB. Every other type goes into a BLOB, and
        // the content argument of the other kind is ignored.
        boolean text = (configType == ConfigFileTypeSimpleType.XML || configType == ConfigFileTypeSimpleType.HTML);
        boolean isBinary = !text;
            
        String userName = System.getProperty("user.name");

		//Create java sql date
		Date date = new Date();
		long lngDate = date.getTime();
		java.sql.Date curDate = new java.sql.Date(lngDate);

		// The ID and data column names depend on the table. Placeholders are bound by position, so
		// the column list and the setter indices below must change together.
		String sqlString = "INSERT INTO " + tableName + '(' + ConfigFileDetails.getIDName(tableName) + " , version, name, description, creationTime, creationUserId, " +
                ConfigFileDetails.getDataColumnName(tableName) + ", synchLevel, localAvailableTime) VALUES (?,?,?,?,?,?,?,?,?)";

        ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
        try {
            ExtendedPreparedStatement insertStatement = connection.prepareStatement(sqlString, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);

            try {
                insertStatement.setString(1, columnValue);
                insertStatement.setString(2, version);
                insertStatement.setString(3, description);
                insertStatement.setString(4, fileName);
                // Both timestamps come from the same Date, so creationTime and localAvailableTime
                // are equal for a new row.
                insertStatement.setTimestamp(5, new Timestamp(ConfigDataAccess.roundedDate(curDate)));
                insertStatement.setString(6, userName);
                if (isBinary) {
                    insertStatement.setBlobWithBytes(7, binaryContent);
                } else {
                    insertStatement.setClobWithString(7, textContent);
                }

                // synchLevel is unboxed here and must not be null.
                insertStatement.setInt(8, synchLevel.intValue());
                insertStatement.setTimestamp(9, new Timestamp(ConfigDataAccess.roundedDate(curDate)));
                insertStatement.execute();
            } finally {
                insertStatement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * This will insert new record into default table, or update existing one.
     * @param tableName table name
     * @param columnName column name
     * @param columnValue column value to insert (usually config type)
     * @param activeVersion version to set active
     * @throws Exception exception opening table
     */
    @SuppressWarnings({"ConstantConditions"})
    private void insertDefaultConfiguration(String tableName, String columnName, String columnValue, String activeVersion) throws Exception {
        // Any SQLException, including one from opening the connection or a rejected insert for a
        // value that already has a default, falls through to updating the existing default record.
        // Other exceptions propagate to the caller.
        try {
            Date date = new Date();
            long lngDate = date.getTime();
            java.sql.Date curDate = new java.sql.Date(lngDate);

            // The default table name is the table name with a prefix, e.g. "Foo" gives
            // "DefaultFoo".
            String sqlString = "SELECT * FROM Default" + tableName;

            ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
            try {
                ExtendedPreparedStatement insertStatement = connection.prepareStatement(sqlString, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
                //Setting this to one ensure we do not return massive resultset
                //when only one row is needed
                insertStatement.setMaxRows(1);

                try {
                    ExtendedResultSet resultSet = insertStatement.executeQuery();
                    try {
                        // Columns are filled by position: value, active version, 0, and two equal
                        // timestamps. This depends on the column order of the default table.
                        resultSet.moveToInsertRow();
                        int ix = 1;
                        int newVersion = 0;
                        resultSet.updateString(ix++, columnValue);
                        resultSet.updateString(ix++, activeVersion);
                        resultSet.updateInt(ix++, newVersion);
                        resultSet.updateTimestamp(ix++, new Timestamp(ConfigDataAccess.roundedDate(curDate)));
                        resultSet.updateTimestamp(ix, new Timestamp(ConfigDataAccess.roundedDate(curDate)));
                        resultSet.insertRow();
                    } finally {
                        resultSet.close();
                    }
                } finally {
                    insertStatement.close();
                }
            } finally {
                connection.close();
            }

        } catch (SQLException e) {
            //Inserting failed, update the existing default record instead
            ConfigDataAccess.updateDefaultVersion(tableName, columnName, columnValue, activeVersion);
        }
    }

    /**
     * @param parentNode The node to which we will insert files
     * @param childType Set of allowable childTypes
     * @return true if theCandidate's XmlConfigType is allowable
     */
    private boolean checkAllowableChild(final ConfigurationNode parentNode, final String childType) {
        boolean inAllowableChildTypes = false;

        //array of allowable child types
        String[] childTypes = parentNode.getChildTypes();
        // A null list allows any child type. The SAME_TYPE_CHILD test compares array identity, not
        // contents, so only that exact constant triggers the derivation below.
        if (childTypes == null) {
            return true;
        } else if (parentNode.getChildTypes() == ConfigurationNode.SAME_TYPE_CHILD) {
            //Child type is same type as parent
            String columnValue = parentNode.toString();
            String tableName = parentNode.getTableName();
            String columnName = parentNode.getColumnName();
            String activeVersion = parentNode.getActiveVersion();
            String typeName = parentNode.getConfigType();

            //Is there a config in this group?
            if (activeVersion != null) {
                //Config type not known yet, derive it from the active version's content
                if (typeName == null) {
                    //Get the configuration...
                    String content;
                    try {
                        // The type read from the active version is cached on the node, and the
                        // node's child types are replaced by a one-element array. Later calls
                        // therefore skip this branch and the database read. A read or parse
                        // failure rejects the child.
                        content = ConfigDataAccess.retrieveContentFromDB(tableName, columnName, columnValue, activeVersion);
                        typeName = ConfigManFileOperations.getType(content);
                        parentNode.setConfigType(typeName);
                    } catch (Exception e) {
                        log.error("Error trying to get ConfigType for parentNode ", e);
                        return false;
                    }
                }
                String[] newChildTypes = {typeName};
                parentNode.setChildTypes(newChildTypes);
                childTypes = parentNode.getChildTypes();

            } else {
                log.error("No active version for configuration " + columnValue + ". Cannot determine configType." +
                            " Please import from parent level");
                return false;
            }
        }

        //the individual child types for config node
        for (String childType1 : childTypes) {
            // Matching ignores case. The loop does not stop early, so the result only says whether
            // any entry matched.
            if (childType1.equalsIgnoreCase(childType)) {
                inAllowableChildTypes = true;
            }

        }
        if (!inAllowableChildTypes) {
            log.warn("Import.Warn: import failed as file type " + childType + " incompatable with node " + parentNode);
        }

        return inAllowableChildTypes;
    }


    /**
     * Check filename is consistent, ends with <...xml> and passes primary validation.
     * Process the ConfigFileImportCandidates so that job is ready for
     * running actual import or displaying in tables
     */
    public void checkImportCandidates(final ConfigFileImportCandidate[] theImportCandidates) {
        // This is reset on every run, so isLargeFileEncountered reports only files from this
        // batch.
        largeFileEncountered = false;

        int j = 0;
        for (ConfigFileImportCandidate aCandidate : theImportCandidates) {
            ConfigThreadTask.setCurrent(j++);

            ConfigThreadTask.setMessage(aCandidate.getImportFile().getName());
            ConfigurationNode node = aCandidate.getNode();
            // Every candidate starts deselected and is selected again only after passing every
            // check below. Each failed check sets a status and moves on to the next candidate, so
            // the order of the checks decides which message is shown.
            aCandidate.setSelected(Boolean.FALSE);

            //Set the config type
            try {
                aCandidate.setConfigType(ConfigManFileOperations.getConfigType(aCandidate.getImportFile(), node));
            } catch (DataStoreException e) {
                aCandidate.setStatusAndMessage("Inconsistent filename", "Cannot retrieve config type from filename");
                aCandidate.setStatusException(e);
                continue;
            }
            aCandidate.setTableName(node.getTableName());

            //Verify if groups with same configType are allowable
            //E.g ensure not mMapLayer.xml into StationLocations
            if ((!node.isTitle()) && (!(aCandidate.getConfigType()).equals(node.toString()))) {
                aCandidate.setStatusAndMessage("Incompatible config type",
                        "Config type is incompatible with node " + node.toString());
                continue;
            }
            try {
                if (isDescriptorInconsistent(aCandidate.getImportFile(), node)) {
                    aCandidate.setStatusAndMessage("Inconsistent filename", "Filename casing inconsistent with existing config type");
                    continue;
                }
            } catch (Exception e) {
                aCandidate.setStatusAndMessage("Exception encountered", "Cannot check file: an exception occured");
                aCandidate.setStatusException(e);
                continue;
            }

            if (!ConfigManFileOperations.hasValidExtension(aCandidate.getImportFile(), node.getFileType())) {
                aCandidate.setStatusAndMessage("Invalid file extension", "Filename has invalid file extension");
                continue;
            }

            if (!checkXmlContent(aCandidate, node)){
                continue;
            }

            if (node.getFileType() == ConfigFileTypeSimpleType.ZIP){
                    try {
                        ZipUtils.validateZipFile(aCandidate.getImportFile());
                    } catch (IOException e) {
                        // check if we can fix the file
                        log.warn("Invalid zip file. Trying to fix file "+aCandidate.getImportFile());
                        File importFile = aCandidate.getImportFile();
                        // The repaired copy is written next to the file with a "fix_" prefix and
                        // then moved over the original, so a successful repair replaces the file
                        // on disk. On failure the copy is deleted and the original zip error is
                        // reported.
                        File fixedFile = new File(importFile.getParentFile(),"fix_"+importFile.getName());
                        try	{
                            ZipUtils.fixZipFile(importFile,fixedFile);
                            FileUtils.move(fixedFile, aCandidate.getImportFile());
                            log.warn("Successfully fixed file "+aCandidate.getImportFile());
                            aCandidate.setDescription("Successfully fixed file");
                        }
                        catch (Exception e2){
                            log.warn("Failed to fix file "+aCandidate.getImportFile()+". "+ ExceptionUtils.getMessage(e2),e2);
                            if (fixedFile != null) {
                                // A copy that can not be removed is left behind, the candidate
                                // is still reported as an invalid zip file.
                                try {
                                    FileUtils.delete(fixedFile);
                                } catch (IOException e3) {
                                    log.warn("Can not delete " + fixedFile + ". " + ExceptionUtils.getMessage(e3), e3);
                                }
                            }
                            aCandidate.setStatusAndMessage("Invalid ZIP file", "Invalid zip file");
                            aCandidate.setStatusException(e);
                            continue;
                        }
                    }

                    try {
                        // The array only tests that the file fits in memory and is then discarded.
                        // A file over Integer.MAX_VALUE bytes casts to a negative size, which the
                        // general catch reports as too large. An OutOfMemoryError is wrapped
                        // because the status holds an Exception.
                        byte[] bytes = new byte[(int) aCandidate.getImportFile().length()];
                    } catch (OutOfMemoryError ex) {
                        Exception e = new Exception(ex.getMessage(), ex.getCause());
                        aCandidate.setStatusAndMessage("ZIP file too large", "Zip file too large");
                        aCandidate.setStatusException(e);
                        aCandidate.setDescription("Try increasing memory of virtual machine.");
                        continue;
                    } catch (Exception e) {
                        aCandidate.setStatusAndMessage("ZIP file too large", "Zip file too large");
                        aCandidate.setStatusException(e);
                        aCandidate.setDescription("Try increasing memory of virtual machine.");
                        continue;
                    }
                }

                try {
                    // This applies to every file type, not only ZIP. The limit is shown in MB
                    // rounded to one decimal: 2621440 bytes gives 10 * 2.5 = 25, then 2.5.
                    if (maxFileSize > 0 && aCandidate.getImportFile().length() > maxFileSize) {
                        aCandidate.setStatusAndMessage("Config file too large",
                                "File exceeds maximum size of " + Math.round(10d * maxFileSize / (1024d * 1024d)) / 10d + "Mb");
                        aCandidate.setDescription("Please check and/or split config file");
                        largeFileEncountered = true;
                        continue;
                    }
                } catch (Exception e) {
                    aCandidate.setStatusAndMessage("Exception encountered", "Cannot check file: an exception occured");
                    aCandidate.setStatusException(e);
                    continue;
                }

                // Unchanged files are marked ready but left unselected.
                if (aCandidate.getDiffStatus() != ConfigFileImportCandidate.DiffStatus.UNCHANGED) {
                    aCandidate.setSelected(Boolean.TRUE);
                }
                // "Ready" is the exact status doInsertCandidate requires.
                aCandidate.setStatusAndMessage("Ready", "Ready");
            }
    }

    private boolean checkXmlContent(ConfigFileImportCandidate theCandidate, ConfigurationNode parentNode){
        //Extract the configType from XML (eg mAlarmConfig or mExportAlarmConfig>
        if (parentNode.getFileType() == ConfigFileTypeSimpleType.XML) {

            try {
                theCandidate.setXmlConfigType(ConfigManFileOperations.getType(theCandidate));
            } catch (SAXException saxe) {
                theCandidate.setStatusAndMessage("Exception encountered", "Cannot parse XML");
                theCandidate.setStatusException(saxe);
                return false;
            }
            // Do xml validation, which takes quite some time for large files...
            if(!primaryValidationCheck(theCandidate)){
                theCandidate.setStatusAndMessage("XML Validation failed", "XML Primary Validation failed");
                return false;
            }
            if (!checkAllowableChild(parentNode, theCandidate.getXmlConfigType())) {
                theCandidate.setStatusAndMessage("Disallowed child", "This type of configuration file is not allowed");
                return false;
            }
        }else{
            theCandidate.setXmlConfigType("");
        }
        return true;

    }

    /**
     * Inserts the content of a checked candidate into the database and
     * activates the new version when the candidate is marked for activation.
     *
     * @param theCandidate candidate to insert
     * @return false if the candidate is not ready or the insert failed
     */
    public boolean doInsertCandidate(final ConfigFileImportCandidate theCandidate) throws Exception {
        // Candidates that failed a check are logged with their stored reason and skipped.
        if (!theCandidate.getStatus().equals("Ready")) {
            log.warn(theCandidate.getImportFile().getName() + ":" + theCandidate.getStatusMessage(),
                     theCandidate.getStatusException());
            return false;
        }

        ConfigurationNode node = theCandidate.getNode();
        //Retrieve the configuration details
        String columnValue = node.toString();
        String columnName = node.getColumnName();
        String tableName = node.getTableName();
        File importFile = theCandidate.getImportFile();
        String fileName = importFile.getName();
        if (theCandidate.isSubDir()) {
            // Files in a subdirectory keep their path relative to the node, e.g. "sub/a.xml".
            fileName = theCandidate.getPathRelativeToNode().concat("/").concat(fileName);
        }
        //Extract the config type
        String configType = ConfigManFileOperations.getConfigType(importFile, node);
        // A fresh version is generated for every insert.
        String version = ConfigManFileOperations.generateVersion();
        ConfigFileTypeSimpleType configFileType = node.getFileType();

        boolean text = configFileType == ConfigFileTypeSimpleType.XML || configFileType == ConfigFileTypeSimpleType.HTML;
        String textContent = null;
        byte[] binaryContent  = null;
        // Content already held by the candidate is preferred. Otherwise the file is read, and a
        // read failure is thrown to the caller rather than returned as false.
        if (text){
            if (theCandidate.getFileContent() != null){
                textContent = theCandidate.getFileContent();
            } else {
                textContent = FileUtils.readText(importFile);
            }
        } else {
            if (theCandidate.getFileBytes() != null){
            binaryContent = theCandidate.getFileBytes();
            } else {
                binaryContent = FileUtils.readBytes(importFile);
            }
        }
        // Inside a known configuration, the row is keyed by the node's own name. Activation
        // updates both the default table and the node.
        if (!node.isTitle()) { //We are in a known configuration so add the configuration
            try {
                insertConfiguration(tableName, columnValue, fileName, version, node.getFileType(),
                        theCandidate.getDescription(), theCandidate.getSynchLevel(), textContent, binaryContent);
                if (theCandidate.isMarkedForActivation()) {
                    ConfigDataAccess.updateDefaultVersion(tableName, columnName, columnValue, version);
                    node.setActiveVersion(version);
                }
            } catch (Exception e) {
                log.error("Import.Error: error occurred when attempting to insert " +
                            importFile.toString() + " into table " + tableName, e);
                return false; // stop immediately
            }
        } else if (node.isTitle()) {
            // For an existing config under a title node, only the configuration row is written,
            // keyed by config type, and it becomes active only when marked. A NEW config goes
            // through addNewNode, which also writes the default row, so it is always active and
            // matching children are updated to match.
            if (theCandidate.getDiffStatus() != ConfigFileImportCandidate.DiffStatus.NEW) {
                try {
                    //We are not in a known configuration so add the configuration
                    insertConfiguration(tableName, configType, fileName, version, node.getFileType(),
                            theCandidate.getDescription(), theCandidate.getSynchLevel(), textContent, binaryContent);
                } catch (Exception e) {
                    log.error("Import.Error: error occurred when attempting to insert " +
                            importFile + " into table " + tableName, e);
                    return false; // stop immediately
                }

                //If flag is set
                if (theCandidate.isMarkedForActivation()) {
                    ConfigDataAccess.updateDefaultVersion(tableName, columnName, theCandidate.getConfigType(), version);
                    for (int i = 0; i < node.getChildCount(); i++) {
                        ConfigurationNode child = (ConfigurationNode) node.getChildAt(i);
                        if (child.getUserObject().equals(theCandidate.getConfigType()))
                            child.setActiveVersion(version);
                    }
                }
            } else { //Insert this node as a child object
                if (!addNewNode(configType, node, tableName, columnName,
                        version, fileName, theCandidate.getDescription(), theCandidate.getSynchLevel(), textContent, binaryContent)) {
                    return false;
                }
                for (int i = 0; i < node.getChildCount(); i++) {
                    ConfigurationNode child = (ConfigurationNode) node.getChildAt(i);
                    if (child.getUserObject().equals(theCandidate.getConfigType()))
                        child.setActiveVersion(version);
                }
            }
        }
        return true;
    }


    public boolean isLargeFileEncountered() {
        return largeFileEncountered;
    }
}//end class ConfigInsert
