package nl.ixvodex.fews.master.data.configdata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Manages configuration file queries to the database
 */
public class ConfigFileManipulater extends SynchDataManipulater {
    /**
     * Class constructor
     * @param configFileType type of data
     */
    public ConfigFileManipulater(String configFileType) {
        super(configFileType, true,
              ConfigFileDetails.getXMLElementName(configFileType), false,
              isAlreadyCompressed(configFileType));
    }

    /**
     * Determines whether the content of the configuration file type is already compressed
     * @param configFileType File type to check
     * @return true for cold states and module instance datasets, false otherwise
     */
    private static boolean isAlreadyCompressed(String configFileType){
        // Only the equals checks decide the result. A null type throws NullPointerException here.
        return configFileType == "ColdStates" || configFileType == "ModuleInstanceDatasets" ||
                configFileType.equals("ColdStates") || configFileType.equals("ModuleInstanceDatasets");

    }

    /**
     * Setups up a SynchQuery object for retrieving data from the database
     * @param theParams XML parameters for the query
     * @param theConn Database connection
     * @return SynchQuery of data requested
     * @throws MCException Problem parsing parameters
     */
    @Override
    public SynchQuery getFromDatabase(Document theParams,
                                      DatabaseConnection theConn) throws MCException {
        // build up SQL for the configdata data select
        String aSQL =
                "SELECT a." + ConfigFileDetails.getIDName(getRecordType()) +
                ", a.version, a.creationTime, a.name, a.description, a.creationUserId, " +
                theConn.getBlobSizeColumnStatement(
                        "a." + ConfigFileDetails.getDataColumnName(getRecordType())) +
                ", a.synchLevel " +
                " FROM " + ConfigFileDetails.getTableName(getRecordType()) + " a, " +
                ConfigFileDetails.getDefaultTableName(getRecordType()) + " b " +
                " WHERE a." + ConfigFileDetails.getIDName(getRecordType()) +
                " = b." + ConfigFileDetails.getIDName(getRecordType()) +
                getDefaultConfigClause(theParams);

        log.debug("Running query: " + aSQL);

        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    /**
     * Builds a SQL WHERE clause fragment for limiting the records returned
     * by the query based on whether the request wants only the "current"
     * records or all records in the database
     * @param theParams XML parameters for the query
     * @return SQL fragment
     * @throws MCInvalidRequestException Problem parsing parameters
     */
    private String getDefaultConfigClause(Document theParams) throws
            MCInvalidRequestException {
        String anSQLClause = "";

        Node aRoot = theParams.getDocumentElement();
        if (!aRoot.getNodeName().equals("dataselect")) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Search parameters root element incorrect name");
        }
        // Matches configversion elements at any depth in the request document.
        NodeList aList = theParams.getElementsByTagName("configversion");
        // The array is only used for its length.
        String[] results = new String[aList.getLength()];

        // TODO: Write this so that it can handle multiple version="" selectors
        switch (results.length) {
        case 0:
            // no filters at all
            anSQLClause = "";
            break;
        // Only onlycurrent="true" (any letter case, via Boolean.valueOf) limits results to the
        // default version. An absent or other value adds no restriction.
        case 1:
            // restrict to the default version if only current ones are requested
            Node aNode = aList.item(0).getAttributes().getNamedItem("onlycurrent");
            if (aNode != null) {
                boolean aCurrentOnlyFlag = Boolean.valueOf(aNode.getNodeValue()).booleanValue();
                if (aCurrentOnlyFlag) {
                    anSQLClause = " AND a.version = b.defaultversion ";
                }

            }
            break;
        // Two or more configversion elements are rejected.
        default:
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Only one configversion filter may be specified.");
        }

        return anSQLClause;
    }

    /**
     * Setups a SynchQuery object for retrieving only a list of data from the
     * database
     * @param theParams XML parameters for the query
     * @param theConn Database connection
     * @return SynchQuery object representing the query
     * @throws MCException Problem parsing parameters
     */
    @Override
    public SynchQuery getListFromDatabase(Document theParams,
                                          DatabaseConnection theConn) throws
            MCException {
        // Build up SQL for the config file table data select

        String aSQL = "";

        // Only three columns are selected, so ConfigFile objects built from these rows are
        // incomplete.
        aSQL = "SELECT a." +
                ConfigFileDetails.getIDName(getRecordType()) +
                ", a.version, a.creationTime FROM " +
                ConfigFileDetails.getTableName(getRecordType()) + " a, " +
                ConfigFileDetails.getDefaultTableName(getRecordType()) + " b " +
                " WHERE a." + ConfigFileDetails.getIDName(getRecordType()) +
                " = b." + ConfigFileDetails.getIDName(getRecordType()) +
                getDefaultConfigClause(theParams);

        log.debug("Running query: " + aSQL);

        return runDatabaseQuery(aSQL, theParams, theConn);
    }

    private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams,
                                        DatabaseConnection theConn) throws MCException {
        // Build the PKeySpecifier for id field
        String aIDName = ConfigFileDetails.getIDName(getRecordType());
        // The primary key is id plus version, matching ConfigFile.getPrimaryKey.
        Map aPKSpecifier = new HashMap(2);
        aPKSpecifier.put("a." + aIDName, "id");
        aPKSpecifier.put("a.version", "version");

        DatabaseQuerier aQuerier = new DatabaseQuerier(null, aPKSpecifier, null,
                                                       theConn);
        aQuerier.setQuery(theDataSelectQuery, "b", theParams, this);

        // and for the synchlevel filter
        aQuerier.addCondition(theParams, "synchlevel", "level", "a.synchLevel",
                              "=", 1);

        return aQuerier.setupQuery(this);
    }

    /**
     * ConfigFile.insert builds its own SQL, and insertMultiple calls it directly.
     */
    @Override
    protected String getExistsQuery() {
        return null;
    }

    @Override
    protected String getInsertQuery() {
        return null;
    }

    @Override
    protected String getUpdateQuery() {
        return null;
    }

    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws
            MCException {
        return new ConfigFile(this.getRecordType(), theData);
    }

    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws
            MCException {
        return new ConfigFile(this.getRecordType(), theData, isComplete);
    }

    @Override
    public boolean isMutable() {
        return false;
    }

    @Override
    public void insertMultiple(List theData, DatabaseConnection theConn,
                               boolean isOverwriteNewer,
                               List<ProblemRecord> theProblemRecords, boolean isMutable) throws
            MCException {
        Iterator iter = theData.iterator();

        // Each file commits in its own transaction, so files stored before a failure stay stored.
        // With no problem list, the first MCException stops the loop; otherwise it is recorded and
        // the loop continues. Other exceptions always propagate.
        while (iter.hasNext()) {
            ConfigFile aFile = (ConfigFile) iter.next();

            try {
                aFile.insert(theConn, isOverwriteNewer);
            } catch (MCException e) {
                if (theProblemRecords == null) {
                    throw e;
                } else {
                    theProblemRecords.add(
                            new ProblemRecord(getRecordType(),
                                              aFile.getPrimaryKey(), e));
                }
            }
        }
    }

    /**
     * Returns the prepared statement required to retrieve the Lob data for this config file
     * @return prepared statement of SQL
     */
    @Override
    public String getLobDataQuery(){
        // Parameters are id then version, in the order of getPrimaryKey.
        return "Select "+ConfigFileDetails.getDataColumnName(getRecordType()) + " From " +
                ConfigFileDetails.getTableName(getRecordType()) +" WHERE "+
                ConfigFileDetails.getIDName(getRecordType()) + "=? AND version=?";
    }

    private static final Logger log = Logger.getLogger(ConfigFileManipulater.class);

}
