/*
 * Holds one HistoricalEvents row, keyed by taskRunId and eventId, in one of two states: complete,
 * carrying every column plus the eventXml LOB, or a list entry with only the key and one
 * timestamp. It can be built from a database row array or from an XML element, and written back
 * out as XML metadata, list XML or SQL parameters. insert performs an upsert inside one
 * transaction and, when no SystemActivities row exists for the task run, first adds a proxy row
 * for it. getDBParams orders values to match both INSERT_SQL and UPDATE_SQL, so the column order
 * in those strings and in that array must change together.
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

/**
 * HistoricalEvent objects contains entries from the HistoricalEvent table.
 */
public class HistoricalEvent extends SynchData {
    
    /**
     * The XML constructor rejects any other node name, and addMetaData and addListData write
     * elements with this name.
     */
    public static final String XML_ELEMENT_NAME = "historicalevent";
    public static final String RECORD_TYPE = "HistoricalEvents";
    public static final String DATABASE_TABLE = "HistoricalEvents";
    
    /**
     * getNumLobs returns this, and getLobData ignores its index and always returns eventXml, the
     * single LOB.
     */
    private static final int NUM_BLOBS = 1;
    
    /**
     * Selects by the two-part key; insert reads the returned modificationTime to decide whether an
     * existing row may be overwritten.
     */
    static final String EXISTS_SQL =
    "SELECT modificationTime FROM " + DATABASE_TABLE + " WHERE taskrunId = ? AND eventId = ?";
    
    /**
     * The key columns come last so that getDBParams can also bind the WHERE clause of UPDATE_SQL,
     * whose placeholders are ordered the same way.
     */
    static final String INSERT_SQL = "INSERT INTO " + DATABASE_TABLE + " ( "
            + "creationTime, "
            + "name, "
            + "localAvailableTime, "
            + "visible, "
            + "synchLevel, "
            + "expiryTime, "
            + "modificationTime, beginTime, endTime, eventXml, taskRunId, eventId) "
            + "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
    
    /**
     * Same column order as INSERT_SQL; the final two placeholders bind the key in the WHERE
     * clause.
     */
    static final String UPDATE_SQL = "UPDATE " + DATABASE_TABLE + " SET  "
            + "creationTime=?, "
            + "name=?, "
            + "localAvailableTime=?, "
            + "visible=?, "
            + "synchLevel=?, "
            + "expiryTime=?, "
            + "modificationTime=?, beginTime=?, endTime=?, "
            + "eventXml=? WHERE taskrunId = ? AND eventId = ?";
    
    // primary key
    private final String eventId; //PK
    
    // data elements:
    private final Date creationTime;
    
    private final String name;
    private final Date localAvailableTime;
    private final Integer visible;
    private final Integer synchLevel;
    private final Date modificationTime;
    
    private final Date beginTime;
    private final Date endTime;

    
    // System Activity Information
    private final String sysActType;
    /**
     * Not final, because setTaskRunId can reassign it after construction.
     */
    private String taskRunId;
    
    // data elements:
    private Date expiryTime;
    /**
     * The event body is held as characters; setLobData accepts only char[] or null.
     */
    private char[] eventXml;
    
    /**
     * Set from the row length or the isComplete flag; insert refuses to write when it is false.
     */
    private boolean amComplete;
    
    /**
     * Expects the column order of the manipulater's queries: a full row has 13 values, from
     * taskRunId at 0 to taskRunType at 12. A list row has 3 values (taskRunId, eventId,
     * modificationTime), so index 2 fills creationTime with the modification time in that case.
     */
    public HistoricalEvent( Object[] theData) {
        // A 13-value row gives true and a 3-value list row gives false; the remaining final fields
        // are set to null on the list path.
        amComplete = theData.length > 3;
        taskRunId = (String) theData[0];
        eventId = (String) theData[1];
        creationTime = (Date) theData[2];
        if (amComplete) {
            name = (String) theData[3];
            localAvailableTime = (Date) theData[4];
            visible = (Integer) theData[5];
            synchLevel = (Integer) theData[6];
            // A database NULL arrives as an SqlNull marker rather than a Date, so it is mapped to
            // null here to keep the cast below from failing.
            if (theData[7] instanceof DatabaseConnection.SqlNull) {
                expiryTime = null;
            } else {
                expiryTime = (Date) theData[7];
            }
            modificationTime = (Date) theData[8];
            beginTime = (Date) theData[9];
            endTime = (Date) theData[10];
            eventXml = (char []) theData[11];
            sysActType = (String) theData[12];
        } else {
            name = null;
            visible = null;
            synchLevel = null;
            modificationTime = null;
            localAvailableTime = null;
            beginTime = null;
            endTime = null;
            sysActType = null;
        }
    }
    
    /**
     * Reads attributes with the lowercase names written by addMetaData, so XML produced by one
     * instance can rebuild another. The complete flag comes from the caller, not from the
     * attributes present.
     */
    public HistoricalEvent(Node metaData, boolean isComplete) throws MCException {
        
        if (!metaData.getNodeName().equals(XML_ELEMENT_NAME)){
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Attempting to create HistoricalEvent with wrong XML node. Got "
                    + metaData.getNodeName());
        }
        
        amComplete = isComplete;
        
        NamedNodeMap data = metaData.getAttributes();
        
        try {
            // A missing required attribute makes getNamedItem return null, and the resulting
            // exception, like a bad date or number, is turned into MCInvalidRequestException by
            // the catch below.
            taskRunId = data.getNamedItem("taskrunid").getNodeValue();
            eventId = data.getNamedItem("eventid").getNodeValue();
            creationTime = StringUtils.parseTime(data.getNamedItem("creationtime").getNodeValue());
            if (amComplete) {
                name = data.getNamedItem("name").getNodeValue();
                localAvailableTime = StringUtils.parseTime(data.getNamedItem("localavailabletime")
                        .getNodeValue());
                visible = new Integer(data.getNamedItem("visible").getNodeValue());
                synchLevel = new Integer(data.getNamedItem("synchlevel").getNodeValue());
                
                // expirytime is the one optional attribute; addMetaData writes it only when set,
                // and it stays null otherwise.
                if ((data.getNamedItem("expirytime")) != null) {
                    expiryTime =
                            StringUtils.parseTime(data.getNamedItem("expirytime").getNodeValue());
                }
                
                modificationTime =
                        StringUtils.parseTime(data.getNamedItem("modificationtime").getNodeValue());
                
                beginTime = StringUtils.parseTime(data.getNamedItem("begintime").getNodeValue());
                endTime = StringUtils.parseTime(data.getNamedItem("endtime").getNodeValue());
                
                sysActType = data.getNamedItem("sysacttype").getNodeValue();
            } else {
                name = null;
                visible = null;
                synchLevel = null;
                modificationTime = null;
                localAvailableTime = null;
                beginTime = null;
                endTime = null;
                sysActType = null;
            }
        } catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Error parsing HistoricalEvent XML metadata", e);
        }
    }
    
    @Override
    public String getDBTableName() {
        return DATABASE_TABLE;
    }
    
    @Override
    public Object[] getPrimaryKey() {
        // Order matches the last two placeholders of EXISTS_SQL and UPDATE_SQL.
        return new Object[] {taskRunId, eventId};
    }
    
    @Override
    public Date getLastModification() {
        // creationTime serves as the version timestamp, the same value insert compares against the
        // stored modificationTime.
        return creationTime;
    }
    
    @Override
    public void setExpiryTime(Date theExpiryTime) {
        expiryTime = theExpiryTime;
    }
    
    @Override
    public void setTaskRunId(String theTaskRunId) {
        taskRunId = theTaskRunId;
    }
    
    @Override
    public String getTaskRunId() {
        return taskRunId;
    }
    
    /**
     * Upsert: inserts when no row has this key, otherwise updates only if isOverwriteNewer is set
     * or creationTime is after the stored modificationTime. For example, a stored 10:00 with an
     * incoming 11:00 updates, while an incoming 09:00 leaves the row unchanged unless overwriting
     * is forced.
     */
    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException {
        if (!amComplete) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Attempting to insert incomplete HistoricalEvent entry (taskRunId=" +  taskRunId + ", eventId=" + eventId + ") into the database");
                                                }
                                                
        // All the checks and writes below run in one transaction, so a concurrent writer cannot
        // slip in between the existence test and the write.
        theConn.beginTransaction();
        try {
            // Check for existing entries with same keys
            Object[] existing = theConn.executeQueryOneRow(EXISTS_SQL, new Object[] {
                taskRunId,
                eventId }); // Throws MCException
                
            // A null row means the key is new, so the insert path runs.
            if (existing == null) {
                // no previous entries in the database
                
                // check if a systemActivityEntry exists
                Object[] sysAct = theConn.executeQueryOneRow(
                        "SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?",
                        new Object[] {taskRunId}); // Throws MCException
                
                // When the task run has no SystemActivities row, a proxy row is created from
                // taskRunId, sysActType and the current time before the event is inserted.
                if (sysAct == null) {
                    // there is no system activity entry with
                    // the value of taskRunId
                    // First insert a proxy systemactivity
                    theConn.executeStatement(
                            "INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)"
                            , new Object[] {
                        taskRunId,
                                sysActType,
                                new Date()
                    }); // Throws MCException
                }
                
                // Entry doesn't exist yet, insert it
                theConn.executeStatement(
                        INSERT_SQL , getDBParams()); // Throws MCException
                
            } else if (isOverwriteNewer || creationTime.after((Date) existing[0])) {
                // Existing entry is older, update it
                theConn.executeStatement(
                        UPDATE_SQL , getDBParams()); // Throws MCException
                
            }
            // Reached on every path without an exception, including when neither insert nor update
            // ran.
            theConn.commit();
            
        } finally {
            // Runs even when a statement throws, so the transaction is ended whether or not commit
            // was reached.
            theConn.endTransaction();
        }
    }
    
    /**
     * Writes every field as attributes under one new element appended to theRoot, using the names
     * the XML constructor reads back. Any failure, such as a null field on a list entry, surfaces
     * as MCUnavailableException.
     */
    @Override
    protected void addMetaData(Node theRoot) throws MCException {
        
        try {
            Element historicalEventElement =
                    theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
                    
            historicalEventElement.setAttribute(
                    "taskrunid", taskRunId);
            
            historicalEventElement.setAttribute(
                    "eventid", eventId);
            
            historicalEventElement.setAttribute(
                    "creationtime", StringUtils.formatTime(creationTime));
            
            historicalEventElement.setAttribute(
                    "name", name);
            
            historicalEventElement.setAttribute(
                    "localavailabletime", StringUtils.formatTime(localAvailableTime));
            
            historicalEventElement.setAttribute(
                    "visible", String.valueOf(visible));
            
            // synchLevel is unboxed here, so an incomplete entry, whose synchLevel is null, fails
            // at this point and ends in the catch below.
            historicalEventElement.setAttribute(
                    "synchlevel", String.valueOf(synchLevel.intValue()));
            
            // Left out when unset, matching the optional read in the XML constructor.
            if (expiryTime != null) {
                historicalEventElement.setAttribute(
                        "expirytime", StringUtils.formatTime(expiryTime));
            }
            
            historicalEventElement.setAttribute(
                    "modificationtime", StringUtils.formatTime(modificationTime));
            
            historicalEventElement.setAttribute(
                    "begintime", StringUtils.formatTime(beginTime));
            
            historicalEventElement.setAttribute(
                    "endtime", StringUtils.formatTime(endTime));
            
            historicalEventElement.setAttribute(
                    "sysacttype", sysActType);
            
            theRoot.appendChild(historicalEventElement);
            
        } catch (Exception e) {
            throw new MCUnavailableException(
                    "Unable to obtain HistoricalEvent metadata", e);
        }
    }
    
    /**
     * Writes only the key and timestamps, the fields a list entry carries, under the same element
     * name as the full metadata.
     */
    @Override
    protected void addListData(Node theRoot) throws MCException {
        
        try {
            Element historicalEventElement =
                    theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
                    
            historicalEventElement.setAttribute(
                    "taskrunid", taskRunId);
            
            historicalEventElement.setAttribute(
                    "eventid", eventId);
            
            historicalEventElement.setAttribute(
                    "creationtime", StringUtils.formatTime(creationTime));
            
            // A list entry has no modificationTime, so creationTime is written in its place and
            // the attribute is always present.
            if (modificationTime != null) {
                historicalEventElement.setAttribute(
                        "modificationtime", StringUtils.formatTime(modificationTime));
            } else {
                historicalEventElement.setAttribute(
                        "modificationtime", StringUtils.formatTime(creationTime));
                
            }
            
            theRoot.appendChild(historicalEventElement);
            
        } catch (Exception e) {
            throw new MCUnavailableException(
                    "Unable to obtain HistoricalEvent metadata", e);
        }
    }
    
    /**
     * The index is ignored because there is only one LOB.
     */
    @Override
    protected Object getLobData(int theLobIndex) {
        return eventXml;
    }
    
    @Override
    protected int getNumLobs() {
        return NUM_BLOBS;
    }
    
    @Override
    public boolean isComplete() {
        return amComplete;
    }
    
    @Override
    public int getLobSize() {
        // A missing LOB counts as size 0.
        return (eventXml == null ? 0 : eventXml.length);
    }
    
    /**
     * Same values, in the same order, as the proxy SystemActivities row built in insert: task run
     * id, type and current time.
     */
    @Override
    public Object[] getSystemActivityInformation() {
        return new Object[] {taskRunId, sysActType, new Date()};
    }
    
    /**
     * Twelve values in the column order of INSERT_SQL and UPDATE_SQL. An unset expiry time is sent
     * as DatabaseConnection.NULL_DATE rather than null.
     */
    @Override
    protected Object[] getDBParams() {
        return new Object[] {creationTime, name, localAvailableTime, visible,
                             synchLevel, expiryTime == null ? DatabaseConnection.NULL_DATE : expiryTime, modificationTime,
                             beginTime, endTime,
                             eventXml, taskRunId, eventId};
    }
    
    /**
     * Null clears the LOB; any type other than char[] is rejected with IllegalArgumentException.
     */
    @Override
    public void setLobData(Object theData) {
        if (theData == null) {
            eventXml = null;
        } else if (theData instanceof char[]) {
            eventXml = (char[]) theData;
        } else {
            throw new IllegalArgumentException("Wrong type passed to setLobData method");
        }
    }
}
