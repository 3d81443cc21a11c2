/*
 * Holds one warm state record, keyed by task run id and state id, and moves it between XML,
 * database rows and the WarmStates table. A record built from complete XML, or from a row of more
 * than three columns, is complete. Shorter input yields a record that carries only the key and
 * creation time and refuses insert and blob reads. insert writes only when no row exists, when
 * overwriting is requested, or when this copy has a later creation time. getDBParams supplies the
 * array shared by INSERT_SQL and UPDATE_SQL, and addMetaData and addListData write the attributes
 * the XML constructor reads.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class WarmState extends SynchData {

    private static final long serialVersionUID = 4285414101572112883L;

    /**
     * Always reads taskrunid, stateid and creationtime, and reads the rest only when isComplete. A
     * missing required attribute makes getNamedItem return null; that failure, like an unparsable
     * time or synch level, is reported as MCInvalidRequestException. The blob is not read from XML
     * and stays null until setLobData is called.
     */
    WarmState(Node theNode, boolean isComplete) throws MCException {

        // Check that we are using the correct element
        if (!theNode.getNodeName().equals(XML_ELEMENT_NAME))
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "WarmState cannot initialise metadata. Invalid Metadata tag passed: " + theNode.getNodeName());

        NamedNodeMap theAttribs = theNode.getAttributes();

        amComplete = isComplete;
        try {

            myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
            myStateID = theAttribs.getNamedItem("stateid").getNodeValue();
            myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
            if (isComplete) {
                myModuleInstanceId = theAttribs.getNamedItem("moduleinstanceid").getNodeValue();
                myStateTime = StringUtils.parseTime(theAttribs.getNamedItem("statetime").getNodeValue());
                if (theAttribs.getNamedItem("expirytime") == null) {
                    myExpiryTime = null;
                } else {
                    myExpiryTime = StringUtils.parseTime(theAttribs.getNamedItem("expirytime").getNodeValue());
                }
                if (theAttribs.getNamedItem("name") == null) {
                    myName = null;
                } else {
                    myName = theAttribs.getNamedItem("name").getNodeValue();
                }
                if (theAttribs.getNamedItem("description") == null) {
                    myDescription = null;
                } else {
                    myDescription = theAttribs.getNamedItem("description").getNodeValue();
                }
                // Without this attribute the synch level keeps its default of 0.
                if (theAttribs.getNamedItem("synchlevel") != null) {
                    mySynchLevel = Integer.valueOf(theAttribs.getNamedItem("synchlevel").getNodeValue());
                }
            }
        } catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
        }
    }

    /**
     * Row layout: 0 task run id, 1 state id, 2 creation time, 3 name, 4 description, 5 module
     * instance id, 6 blob, 7 state time, 8 expiry time, 9 synch level. A three-column row gives an
     * incomplete record; any longer row must hold all ten.
     */
    WarmState(Object[] theData) {

        amComplete = theData.length > 3;
        myTaskRunID = (String) theData[0];
        myStateID = (String) theData[1];
        myCreationTime = (Date) theData[2];

        if (amComplete) {
            myModuleInstanceId = (String) theData[5];
            myStateTime = (Date) theData[7];
            // SqlNull markers become Java null, except for a missing synch level, which becomes 0.
            if (theData[3] instanceof DatabaseConnection.SqlNull) myName = null; else myName = (String) theData[3];
            if (theData[4] instanceof DatabaseConnection.SqlNull) myDescription = null; else myDescription = (String) theData[4];
            if (theData[6] instanceof DatabaseConnection.SqlNull) myStateBlob = null; else myStateBlob = (byte[]) theData[6];
            if (theData[8] instanceof DatabaseConnection.SqlNull) myExpiryTime = null; else myExpiryTime = (Date) theData[8];
            if (theData[9] instanceof DatabaseConnection.SqlNull) mySynchLevel = new Integer(0); else mySynchLevel = (Integer) theData[9];
        }
    }

    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException {

        if (!amComplete) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to insert an incomplete WarmState");
        }

        // Example: a stored creationTime of 10:00 and a copy made at 11:00 gives an update. A copy
        // made at 09:00, or at exactly 10:00, writes nothing unless isOverwriteNewer is set. The
        // check and the write share one transaction.
        theConn.beginTransaction();
        try {

            // Binds the task run id, then the state id, as EXISTS_SQL expects.
            Object[] anEntry =
                    theConn.executeQueryOneRow(EXISTS_SQL, new Object[]{myTaskRunID, myStateID});
            if (anEntry == null) {
                theConn.executeStatement(INSERT_SQL, getDBParams());
            } else if (isOverwriteNewer || myCreationTime.after((Date) anEntry[0])) {
                theConn.executeStatement(UPDATE_SQL, getDBParams());
            }
            theConn.commit();

        } finally {
            theConn.endTransaction();
        }
    }

    @Override
    public Object[] getDBParams() {

        // The order matches INSERT_SQL's column list and UPDATE_SQL's SET list followed by its two
        // WHERE keys, so one array serves both. Null optional values become typed null markers,
        // and localAvailableTime is the time of this call.
        return new Object[]{
                (myName == null) ? DatabaseConnection.NULL_STRING : myName,
                (myDescription == null) ? DatabaseConnection.NULL_STRING : myDescription,
                myModuleInstanceId,
                myStateBlob,
                myCreationTime,
                myStateTime,
                (myExpiryTime == null) ? DatabaseConnection.NULL_DATE : myExpiryTime,
                new Date(),//  local time available
                mySynchLevel == null ? new Integer(0) : mySynchLevel,
                myTaskRunID,
                myStateID
        };

    }

    @Override
    protected void addMetaData(Node theRoot) throws MCException {

        try {
            // Writes the fields as XML attributes. Any failure while building the element is
            // reported as MCUnavailableException.
            Element aWarmState = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);

            aWarmState.setAttribute("taskrunid", myTaskRunID);
            aWarmState.setAttribute("stateid", myStateID);
            aWarmState.setAttribute("moduleinstanceid", myModuleInstanceId);
            aWarmState.setAttribute("statetime", StringUtils.formatTime(myStateTime));
            aWarmState.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            if (myName != null) aWarmState.setAttribute("name", myName);
            if (myDescription != null) aWarmState.setAttribute("description", myDescription);
            if (myExpiryTime != null) aWarmState.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
            // A synch level of 0 is left out, and the XML constructor reads a missing attribute
            // back as 0.
            if (mySynchLevel.intValue() != 0) aWarmState.setAttribute("synchlevel", String.valueOf(mySynchLevel));
            theRoot.appendChild(aWarmState);
        } catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain WarmState metadata", e);
        }
    }

    @Override
    protected void addListData(Node theRoot) throws MCException {

        try {
            // Writes only the attributes the incomplete XML constructor reads, so list output
            // parses back into incomplete records.
            Element aWarmState = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);

            aWarmState.setAttribute("taskrunid", myTaskRunID);
            aWarmState.setAttribute("stateid", myStateID);
            aWarmState.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));

            theRoot.appendChild(aWarmState);
        } catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain WarmState metadata", e);
        }
    }

    @Override
    protected Object getLobData(int theBlobIndex) throws MCException {

        // The index is not used, because the state blob is the only LOB.
        if (!amComplete)
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Request for BLOB data from incomplete object");
        return myStateBlob;
    }

    @Override
    protected int getNumLobs() {

        return NUM_LOBS;
    }

    @Override
    public int getLobSize() {

        // Returns 0 when no blob has been set or read.
        return myStateBlob == null ? 0 : myStateBlob.length;
    }

    @Override
    public boolean isComplete() {

        return amComplete;
    }

    @Override
    public Date getLastModification() throws MCException {

        // Creation time is also the value insert compares to decide whether a copy is newer.
        return myCreationTime;
    }

    @Override
    public Object[] getPrimaryKey() throws MCException {

        // The order matches the key parameters of EXISTS_SQL and the WHERE clause of UPDATE_SQL.
        return new String[]{myTaskRunID, myStateID};
    }

    @Override
    public void setExpiryTime(Date theExpiryTime) throws MCException {

        myExpiryTime = theExpiryTime;
    }

    @Override
    public void setLobData(Object theData) {
        // Accepts only null or a byte array; any other type throws.
        if (theData == null) myStateBlob = null;
        else if (theData instanceof byte[]) myStateBlob = (byte[]) theData;
        else throw new IllegalArgumentException("Wrong type passed to setLobData method");
    }

    @Override
    public Object[] getSystemActivityInformation() throws MCException {
        return null;
    }

    @Override
    public void setTaskRunId(String theTaskRunId) {
        myTaskRunID = theTaskRunId;
    }

    @Override
    public String getDBTableName() {
        return DATABASE_TABLE;
    }

    @Override
    public String getTaskRunId() {
        return myTaskRunID;
    }

    private String myTaskRunID = null;
    private String myStateID = null;
    private String myName = null;
    private String myDescription = null;
    private String myModuleInstanceId = null;
    private Date myStateTime = null;
    private Date myExpiryTime = null;
    private Date myCreationTime = null;
    private byte[] myStateBlob = null;
    private boolean amComplete = false;
    public static final String XML_ELEMENT_NAME = "warmstate";
    public static final String RECORD_TYPE = "WarmStates";
    private static final int NUM_LOBS = 1;
    /**
     * Defaults to 0, and getDBParams also writes 0 when it is null.
     */
    private Integer mySynchLevel = new Integer(0);

    public static final String DATABASE_TABLE = "WarmStates";

    static final String EXISTS_SQL =
            "SELECT creationTime FROM WarmStates WHERE taskRunId = ? and stateId=?";

    static final String INSERT_SQL = "INSERT INTO WarmStates(" +
            "name, description, moduleInstanceId, blob, creationTime, stateTime, expiryTime, localAvailableTime, synchLevel, taskRunId, stateId ) " +
            "VALUES(?,?,?,?,?,?,?,?,?,?,?)";

    static final String UPDATE_SQL = "UPDATE WarmStates " +
            "SET name=?, description=?, moduleInstanceId=?, blob=?, creationTime=?, stateTime=?, expiryTime=?, localAvailableTime=?, synchLevel=?  " +
            "WHERE taskRunId=? AND stateId=?";

}
