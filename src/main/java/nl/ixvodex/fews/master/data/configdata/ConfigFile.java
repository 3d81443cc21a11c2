/*
 * Holds one versioned configuration file of a given type, built either from an XML metadata node
 * or from a database result row, and writes itself back out as XML or into the database. Both
 * package-visible constructors first call the private one, which looks up the table, id column,
 * XML element name and LOB kind for the type. The inner LobDataHolder keeps the single binary or
 * character payload and checks its Java type. insert runs in one transaction: it ensures a row
 * exists in the defaults table, then inserts or updates by id and version, using getDBParams,
 * whose order must match both SQL statements.
 */
package nl.ixvodex.fews.master.data.configdata;

import java.io.Serializable;
import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Represents a Config File. This may contain binary or text data.
 */
public class ConfigFile extends SynchData {
    private static final long serialVersionUID = -1200078749279983890L;

    /**
     * Constructor for building from XML
     * @param theConfigFileType Type of config file, e.g. Binary Attachments
     * @param theMetadata XML data
     * @param isComplete False if data is only metadata
     * @throws MCException Problem building from XML
     */
    ConfigFile(String theConfigFileType, Node theMetadata, boolean isComplete)
            throws MCException {
        this(theConfigFileType);

        // Any missing required attribute makes getNamedItem return null, and the resulting
        // NullPointerException is caught below and rethrown as an invalid request. A non-numeric
        // synchlevel is handled the same way.
        NamedNodeMap theAttribs = theMetadata.getAttributes();
        amComplete = isComplete;
        try {
            myID = theAttribs.getNamedItem("id").getNodeValue();
            myVersion = theAttribs.getNamedItem("version").getNodeValue();
            myCreationTime = StringUtils.parseTime(
                    theAttribs.getNamedItem("creationtime").getNodeValue());

            // Incomplete (list-only) metadata carries just id, version and creationtime. The other
            // fields stay null.
            if (amComplete) {
                myCreationUserID = theAttribs.getNamedItem("creationuserid").getNodeValue();
                myDescription = theAttribs.getNamedItem("description").getNodeValue();
                myName = theAttribs.getNamedItem("name").getNodeValue();
                // synchlevel is optional. When it is absent, the field keeps its default of 0,
                // which mirrors addMetaData omitting the attribute for level 0.
                if (theAttribs.getNamedItem("synchlevel") != null) {
                    mySynchLevel = Integer.valueOf(theAttribs.getNamedItem("synchlevel").getNodeValue());
                }
            }
        } catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Unable to read metadata info",
                                                e);
        }
    }

    /**
     * Constructor for building from database data
     * @param theConfigFileType Type of config file, e.g. Binary Attachments
     * @param theData Array of data, as returned by a query
     * @throws MCException Data not a query with attachment result
     */
    ConfigFile(String theConfigFileType, Object[] theData) throws MCException {
        this(theConfigFileType);

        // A list query returns three columns (id, version, creationTime). A full row must have
        // eight, indices 0 to 7, or the reads below go out of bounds.
        amComplete = theData.length>3;

        myID = (String) theData[0];
        myVersion = (String) theData[1];
        myCreationTime = (Date) theData[2];

        if (amComplete) {
            myName = (String) theData[3];
            myDescription = (String) theData[4];
            myCreationUserID = (String) theData[5];
            // Column 6 holds either the payload itself (a byte[] or char[] matching the LOB kind,
            // or null) or an Integer size from a size-only query. A size leaves the payload
            // unloaded, because myDataSize is no longer -1.
            if(myData.checkType(theData[6])) {
                myData.setData(theData[6]);
            } else {
                myDataSize = ((Integer) theData[6]).intValue();
            }
            // A database NULL synch level is stored as 0, so addMetaData can always call intValue
            // on it.
            if(theData[7] instanceof DatabaseConnection.SqlNull) {
                mySynchLevel = new Integer(0);
            } else {
                mySynchLevel = (Integer) theData[7];
            }
        }
    }
    
    @Override
    protected void addMetaData( Node theRoot) throws MCException{
        // store metadata
        try {
            Element aFile = theRoot.getOwnerDocument().createElement(myXMLName);
            aFile.setAttribute("id", myID);
            aFile.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            aFile.setAttribute("creationuserid", myCreationUserID);
            aFile.setAttribute("description", myDescription);
            aFile.setAttribute("name", myName);
            aFile.setAttribute("version", myVersion);
            // Level 0 is never written, so reading the XML back restores the default of 0.
            if (mySynchLevel.intValue() != 0) {
                aFile.setAttribute("synchlevel", String.valueOf(mySynchLevel));
            }
            theRoot.appendChild(aFile);
        } catch (Exception e) {
            throw new MCUnavailableException(
                    "Unable to obtain Configuration file metadata", e);
        }
    }

    @Override
    public boolean isComplete() {
        return amComplete;
    }

    @Override
    protected int getNumLobs() {
        return 1;
    }

    @Override
    protected Object getLobData(int theLobIndex) throws MCException {
        // The index is ignored because getNumLobs reports exactly one LOB.
        return myData.getData();
    }

    @Override
    protected boolean isLobDataLoaded() {
        // -1 is the initial value and is restored by setLobData. Only the database constructor
        // sets a real size, which marks the payload as not yet fetched.
        return myDataSize == -1;
    }

    @Override
    public int getLobSize() {
        // A positive size from the database wins. Otherwise the holder's size is used, which is 0
        // when no payload is present.
        if (myDataSize > 0) {
            return myDataSize;
        } else {
            return myData.getSize();
        }
    }

    @Override
    protected void addListData( Node theRoot) throws MCException{
        // store list metadata
        try {
            Element aFile = theRoot.getOwnerDocument().createElement(myXMLName);
            aFile.setAttribute("id", myID);
            aFile.setAttribute("version", myVersion);
            aFile.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            theRoot.appendChild(aFile);
        } catch (Exception e) {
            throw new MCUnavailableException(
                    "Unable to obtain Configuration file metadata", e);
        }
    }

    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer)
            throws MCException {
        // Both values come from ConfigFileDetails in the private constructor. Without them the SQL
        // below cannot be built.
        if (myDatabaseTable == null || myIDName == null) {
            throw new MCUnavailableException("Unable to determine necessary details to store this data.");
        }
        // Metadata-only objects lack name, description, creator and data, so they cannot fill the
        // nine parameters.
        if(!amComplete) {
            throw new MCUnavailableException("Invalid attempt to insert an incomplete object into the central database");
        }

        // endTransaction runs in the finally block, so it is reached even if a statement throws
        // before commit.
        theConn.beginTransaction();
        try {
            // create missing entry for this thing in master defaults table
            Object[] anEntry =
                    theConn.executeQueryOneRow("SELECT "+myIDName+" FROM "+
                                               ConfigFileDetails.
                                               getDefaultTableName(myConfigFileType) +
                                               " WHERE "+myIDName+" = ?",
                                               new Object[] {myID}
                    );
            // The defaults-table row is created once per id, stamped with the current time. Later
            // versions of the same id reuse it.
            if (anEntry == null) {
                theConn.executeStatement("INSERT INTO "+
                                         ConfigFileDetails.getDefaultTableName(
                        myConfigFileType)+" ("+myIDName+
                        ",localAvailableTime) VALUES (?,?)",
                                         new Object[] {myID, new Date()});
            }

            // Column order here (name, description, creationTime, creationUserId, data,
            // synchLevel, localAvailableTime, id, version) must match getDBParams index for index.
            StringBuilder anInsertSQL = new StringBuilder();
            anInsertSQL.append("INSERT INTO ").append(myDatabaseTable).
                    append(" (name, description, creationTime, ").
                    append("creationUserId, ").
                    append(ConfigFileDetails.getDataColumnName(myConfigFileType)).
                    append(", synchLevel, localAvailableTime, ").
                    append(myIDName).append(", version) VALUES(?,?,?,?,?,?,?,?,?)");

            // The SET list and WHERE clause use the same nine-parameter order as the insert, so
            // both statements share getDBParams.
            StringBuilder anUpdateSQL = new StringBuilder();
            anUpdateSQL.append("UPDATE ").append(myDatabaseTable).append(" SET ");
            anUpdateSQL.append("name=?,description=?,creationTime=?,creationUserId=?, ").
                    append(ConfigFileDetails.getDataColumnName(
                    myConfigFileType)).append("=?, ").
                    append("synchLevel=?, ").
                    append("localAvailableTime=? ").
                    append(" WHERE ").append(myIDName).append(
                    "=? and version=?");

            Object[] getExisting;

            getExisting = theConn.executeQueryOneRow("SELECT version, " +
                                                     myIDName +
                                                     ", creationTime FROM " +
                                                     myDatabaseTable +
                                                     " WHERE version = ? and " +
                                                     myIDName + " = ?",
                                                     new Object[] {
                                                     myVersion, myID});

            // No row with this id and version means insert. An existing row is updated only if its
            // stored creationTime is earlier or an overwrite is forced. For example, stored 10:00
            // and incoming 11:00 updates, while incoming 09:00 or an equal time does nothing
            // unless forced. Either way the transaction commits.
            if(getExisting == null) {
                // does not exist, insert
                theConn.executeStatement(anInsertSQL.toString(),getDBParams());
            } else if (((Date) getExisting[2]).before(myCreationTime) ||
                       isOverwriteNewer) {
                // in db, but old or force overwrite = update
                theConn.executeStatement(anUpdateSQL.toString(), getDBParams());
            }
            theConn.commit();
        } finally {
            theConn.endTransaction();
        }
    }

    /**
     * getData throws IllegalStateException if no payload was ever set, so an object built from a
     * size-only row must have setLobData called before this.
     */
    @Override
    public Object[] getDBParams() {
        // order: 0=name, 1=description, 2=creationtime, 3=creationuserid,
        // 4=data, 5=synchlevel,
        // 6=localavailabletime, 7=myID, 8=myVersion
        return new Object[] {
                myName, myDescription, myCreationTime,
                myCreationUserID, myData.getData(), mySynchLevel, new Date(),
                myID, myVersion};
    }

    /**
     * ConfigFileDetails.getLobType must return 0 or 1, or the holder constructor throws
     * IllegalArgumentException.
     */
    private ConfigFile(String theConfigFileType) throws MCException {
        myConfigFileType = theConfigFileType;

        myDatabaseTable = ConfigFileDetails.getTableName(myConfigFileType);
        myIDName = ConfigFileDetails.getIDName(myConfigFileType);
        myXMLName = ConfigFileDetails.getXMLElementName(myConfigFileType);

        myData = new LobDataHolder(ConfigFileDetails.getLobType(myConfigFileType));
    }

    public String getRecordType() {
        return myConfigFileType;
    }

    @Override
    public Date getLastModification() throws MCException {
        return myCreationTime;
    }

    @Override
    public void setExpiryTime(Date theExpiryTime) throws MCException {
        // Expiry time not used for thing
    }

    @Override
    public Object[] getPrimaryKey() throws MCException {
        // id and version together identify a record, matching the WHERE clauses in insert.
        return new String[] {myID, myVersion};
    }

    @Override
    public Object[] getSystemActivityInformation() throws MCException {
        return null;
    }

    @Override
    public void setLobData(Object theData) {
        // Resetting the size marks the payload as loaded again, so getLobSize switches to
        // measuring the holder.
        myDataSize = -1;
        myData.setData(theData);
    }

    /**
     * The task run id is not used for config files
     */
    @Override
    public void setTaskRunId(String theTaskRunId) {
        
    }

    /**
     * The task run id is not used for config files
     */
    @Override
    public String getTaskRunId() {
        return null;
    }
    
    @Override
    public String getDBTableName() {
        return myDatabaseTable;
    }
    
    /* Member variables */
    private String myID = null;
    private String myVersion = null;
    private String myName = null;
    private String myDescription = null;
    private Date myCreationTime = null;
    private String myCreationUserID = null;

    private final LobDataHolder myData;

    private Integer mySynchLevel = new Integer(0);

    private final String myConfigFileType;
    private final String myDatabaseTable;
    private final String myIDName;
    private final String myXMLName;

    private int myDataSize = -1;
    private boolean amComplete = false;

    /**
     * Private helper class to handle Lob data for config files
     */
    private class LobDataHolder implements Serializable {
        private static final long serialVersionUID = -2186479335930153810L;

        /**
         * 0 selects byte[] payloads and 1 selects char[] payloads. Any other value is rejected
         * here.
         */
        public LobDataHolder(int theLobType) {
            // 0 = binary lob, 1 = character lob
            if(theLobType == 0) {
                amClobType = false;
            } else if(theLobType == 1) {
                amClobType = true;
            } else {
                throw new IllegalArgumentException("Invalid LOB type");
            }
        }

        public void setData(Object theData) {
            // Type checking happens before storing, so a mismatched array never reaches getSize's
            // casts.
            if(checkType(theData)) {
                myLobData = theData;
                amOkToWrite = true;
            } else {
                throw new IllegalArgumentException("Invalid data passed to Lob");
            }
        }

        /**
         * Distinguishes "never set" from "set to null": a null passed through setData is returned
         * normally.
         */
        public Object getData() {
            if(amOkToWrite) {
                return myLobData;
            } else {
                throw new IllegalStateException("Attempted to retrieve data from an empty Lob");
            }
        }

        public int getSize() {
            if(myLobData == null) return 0;
            if(amClobType) {
                // Each char is counted as two bytes, so 10 chars report 20.
                return 2*((char[])myLobData).length;
            } else {
                return ( (byte[])myLobData).length;
            }
        }

        private boolean checkType(Object theData) {
            if(theData == null) {
                // null is accepted for either LOB kind and later reports size 0.
                return true;
            }
            if(amClobType) {
                return theData instanceof char[];
            } else {
                return theData instanceof byte[];
            }
        }

        /**
         * The task run id is not used for config files
         */
        public void setTaskRunId(String theTaskRunId) {
            
        }
        
        private Object myLobData;
        private final boolean amClobType;

        /**
         * Becomes true on the first successful setData and is never reset.
         */
        private boolean amOkToWrite = false;
    }
}
