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
 * Class to represent a sample
 *
 */
public class Sample extends SynchData
{
    public static final String XML_ELEMENT_NAME = "sample";
    public static final String RECORD_TYPE = "Samples";
    public static final String DATABASE_TABLE = "Samples";

    private static final int NUM_BLOBS = 1;

    //SQL used when inserting or updating records into this table
    static final String EXISTS_SQL = "SELECT modificationTime FROM Samples WHERE taskrunId = ? AND sampleId = ?";

    static final String INSERT_SQL = "INSERT INTO Samples (creationTime, externalSampleId, localAvailableTime, visible, synchLevel, expiryTime, modificationTime, dateTime, sampleProperties, locationId, taskRunId, sampleId) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";

    static final String UPDATE_SQL = "UPDATE Samples SET  creationTime=?, externalSampleId=?, localAvailableTime=?, visible=?, synchLevel=?, expiryTime=?, modificationTime=?, dateTime=?, sampleProperties=?, locationId=? WHERE taskrunId = ? AND sampleId = ?";

    // Part of the primary key of the Samples table (together with taskRunId)
    private final String sampleId;
    private final Date creationTime;

    private final String externalSampleId;
    private final Date localAvailableTime;

    private final Integer visible;
    private final Integer synchLevel;

    private final Date modificationTime;
    private final Date dateTime;
    private final String locationId;
    private final String sysActType;

    private String taskRunId;
    private Date expiryTime;
    private char[] sampleProperties;
    private boolean amComplete;

    /**
     * Constructor taking a record from the database.
     * The record consists of: task run ID, sample ID, creation time and, for a complete record,
     * external sample ID, local available time, visible, synch level, expiry time, modification time,
     * date time, sample properties, location ID and task run type.
     *
     * @param theData Array of objects from database query
     *
     */
    public Sample(Object[] theData)
    {
        // A row with more than three columns is treated as complete. A three-column row fills only
        // taskRunId, sampleId and the third column, which is read as creationTime. All other
        // fields stay null, and the object cannot be inserted.
        amComplete = (theData.length > 3);
        taskRunId = (String)theData[0];
        sampleId = (String)theData[1];
        creationTime = (Date)theData[2];
        if (amComplete)
        {
            externalSampleId = (String)theData[3];
            localAvailableTime = (Date)theData[4];
            visible = (Integer)theData[5];
            synchLevel = (Integer)theData[6];
            // The expiry column can arrive as a DatabaseConnection.SqlNull marker instead of a
            // Date. It is mapped to null so that getDBParams substitutes NULL_DATE and addMetaData
            // leaves out the expirytime attribute.
            if (theData[7] instanceof DatabaseConnection.SqlNull){
                expiryTime = null;
            } else{
                expiryTime =(Date)theData[7];
            }
            modificationTime = (Date)theData[8];
            dateTime = (Date)theData[9];
            // Column 10 is the single LOB, which must be a char[] or null.
            sampleProperties = (char[])theData[10];
            locationId = (String)theData[11];
            sysActType=(String)theData[12];
        }
        else {
            externalSampleId = null;
            visible = null;
            synchLevel = null;
            modificationTime = null;
            localAvailableTime = null;;
            dateTime = null;
            locationId = null;
            sysActType = null;
        }
    }

    /**
     * Constructor taking a page of XML data.  XML data should be of the form
     * <pre>
     *     <sample taskrunid="" sampleid="" creationtime="" .../>
     * </pre>
     *
     * @param theMetaData XML data from which to extract meta-data
     * @param isComplete whether the XML holds all sample attributes
     *
     */
    public Sample(Node theMetaData, boolean isComplete) throws MCException{
        // Only a <sample> element is accepted; any other node name is rejected before attributes
        // are read.
        if(!theMetaData.getNodeName().equals(XML_ELEMENT_NAME))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to create HistoricalEvent with wrong XML node. Got " + theMetaData.getNodeName());

        amComplete = isComplete;

        NamedNodeMap data = theMetaData.getAttributes();
        try{
            // A missing attribute makes getNamedItem return null, and a non-numeric visible or
            // synchlevel value fails the Integer parse. Both errors fall into the catch below and
            // are reported as an invalid message.
            taskRunId =data.getNamedItem("taskrunid").getNodeValue();
            sampleId =data.getNamedItem("sampleid").getNodeValue();
            creationTime = StringUtils.parseTime(data.getNamedItem("creationtime").getNodeValue());
            if(amComplete){

                externalSampleId = data.getNamedItem("externalsampleid").getNodeValue();
                localAvailableTime = StringUtils.parseTime(data.getNamedItem("localavailabletime").getNodeValue());
                visible = new Integer(data.getNamedItem("visible").getNodeValue());
                synchLevel = new Integer(data.getNamedItem("synchlevel").getNodeValue());
                // In the complete form, expirytime is the only optional attribute. Its absence
                // leaves expiryTime null, matching addMetaData, which omits it when null.
                if(data.getNamedItem("expirytime")!=null){
                    expiryTime = StringUtils.parseTime(data.getNamedItem("expirytime").getNodeValue());
                }
                modificationTime = StringUtils.parseTime(data.getNamedItem("modificationtime").getNodeValue());
                dateTime = StringUtils.parseTime(data.getNamedItem("datetime").getNodeValue());
                locationId =data.getNamedItem("locationid").getNodeValue();
                sysActType =data.getNamedItem("sysacttype").getNodeValue();
            }else{
                externalSampleId = null;
                visible = null;
                synchLevel = null;
                modificationTime = null;
                localAvailableTime = null;;
                dateTime = null;
                locationId = null;
                sysActType = null;
            }

        }catch(Exception e){
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Error parsing Sample XML metadata", e);
        }

    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getDBTableName()
     */
    public String getDBTableName()
    {
        return DATABASE_TABLE;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getPrimaryKey()
     */
    public Object[] getPrimaryKey()
    {
        // Key order is taskRunId then sampleId, the same order as the EXISTS_SQL and UPDATE_SQL
        // WHERE parameters.
        Object[] primaryKey = {taskRunId, sampleId};
        return primaryKey;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLastModification()
     */
    public Date getLastModification() {
        // Creation time is reported as the last modification, the same value insert compares with
        // the stored modificationTime.
        return this.creationTime;
    }

    /**
     * Set expiry time of sample.
     *
     * @param theExpiryTime Expiry time to set
     *
     */
    public void setExpiryTime(Date theExpiryTime) {
        expiryTime = theExpiryTime;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getSystemActivityInformation()
     */
    public Object[] getSystemActivityInformation(){
        // Same shape as the SystemActivities row insert writes: task run, type, current time.
        Object[] theData = {taskRunId, sysActType, new Date()};
        return theData;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#insert(nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection, boolean)
     */
    public void insert(DatabaseConnection theConn, boolean canUpdateMatching) throws MCException
    {
        // Insert writes every column, so a key-only record from a short row or an incomplete XML
        // message is refused.
        if(!amComplete){
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to insert incomplete Sample entry (taskRunId="+taskRunId+", sampleId="+ sampleId + ") into the database");
        }

        //We put this into a database transaction as we need to handle system activities as well here.
        theConn.beginTransaction();
        try{
            //Here we just check for the existence using the ID (ignoring the timestamp)
            //of the record.
            Object[] entryInfo = null;
            // Both steps run inside one transaction. A new sample and its SystemActivities parent
            // are committed together, or neither is if a statement throws before commit.
            entryInfo = theConn.executeQueryOneRow(EXISTS_SQL, new Object[]{taskRunId, sampleId});
            if (entryInfo == null)
            {
                // There is no entry for the current record so we need to check
                // whether a relevant system activities entry exists, and if not create one.

                entryInfo = theConn.executeQueryOneRow("SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?",
                        new Object[]{taskRunId});
                // A new sample needs its task run in SystemActivities. The parent row is created
                // first when absent, stamped with sysActType and the current time.
                if (entryInfo == null)
                {
                    theConn.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)",
                            new Object[]{taskRunId, sysActType, new Date()});
                }

                theConn.executeStatement(INSERT_SQL, getDBParams());
            }
            else
            {
                //Compare the creation time of the sample with the modification time in the db
                Date currentRecordDate = (Date)entryInfo[0];

                // An existing row is overwritten only when the caller allows it or the incoming
                // creation time is strictly later. For an equal time without canUpdateMatching
                // nothing is written, but the transaction still commits.
                if (canUpdateMatching || creationTime.after(currentRecordDate)) {
                    //Update the existing sample
                    theConn.executeStatement(UPDATE_SQL, getDBParams());
                }
            }
            theConn.commit();
        }
        finally
        {
            theConn.endTransaction();
        }
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#setTaskRunId(java.lang.String)
     */
    public void setTaskRunId(String theTaskRunId){
        // The task run is part of the primary key, so changing it changes which row insert
        // targets.
        taskRunId = theTaskRunId;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getTaskRunId()
     */
    public String getTaskRunId(){
        return taskRunId;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#addMetaData(org.w3c.dom.Node)
     */
    protected void addMetaData(Node theRoot) throws MCException{
        try{
            Element sampleElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            sampleElement.setAttribute("taskrunid", taskRunId);
            sampleElement.setAttribute("sampleid", sampleId);
            sampleElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));
            sampleElement.setAttribute("externalsampleid", externalSampleId);
            sampleElement.setAttribute("localavailabletime", StringUtils.formatTime(localAvailableTime));
            sampleElement.setAttribute("visible", String.valueOf(visible));
            // Calling intValue on a null synchLevel throws, so metadata can only be built for a
            // complete sample. The failure surfaces as MCUnavailableException.
            sampleElement.setAttribute("synchlevel", String.valueOf(synchLevel.intValue()));
            if(expiryTime != null){
                sampleElement.setAttribute("expirytime", StringUtils.formatTime(expiryTime));
            }
            sampleElement.setAttribute("modificationtime", StringUtils.formatTime(modificationTime));
            sampleElement.setAttribute("datetime", StringUtils.formatTime(dateTime));
            sampleElement.setAttribute("locationid", locationId);
            sampleElement.setAttribute("sysacttype", sysActType);
            theRoot.appendChild(sampleElement);
        }catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain Sample metadata", e);
        }
    }

    protected void addListData(Node theRoot)throws MCException{
        try{
            Element sampleElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            sampleElement.setAttribute("taskrunid", taskRunId);
            sampleElement.setAttribute("sampleid", sampleId);
            sampleElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));
            // Short database rows have no modificationTime, so the list entry falls back to
            // creationTime.
            if(modificationTime != null){
                sampleElement.setAttribute("modificationtime", StringUtils.formatTime(modificationTime));
            }else {
                sampleElement.setAttribute("modificationtime", StringUtils.formatTime(creationTime));
            }
            sampleElement.setAttribute("locationid", locationId);

            theRoot.appendChild(sampleElement);
        }catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain HistoricalEvent metadata", e);
        }
    }


    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLobData(int)
     */
    protected Object getLobData(int theLobIndex) {
        // There is only one LOB (NUM_BLOBS), so the index is not consulted.
        return sampleProperties;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getNumLobs()
     */
    protected int getNumLobs() {
        return NUM_BLOBS;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#isComplete()
     */
    public boolean isComplete(){
        return this.amComplete;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLobSize()
     */
    public int getLobSize(){
        // A sample without properties reports a LOB size of 0.
        return sampleProperties == null ? 0 : sampleProperties.length;
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getDBParams()
     */
    protected Object[] getDBParams() {
        // Parameter order matches INSERT_SQL and UPDATE_SQL

        Object[] parameterArray = new Object[]{

                creationTime, externalSampleId, localAvailableTime, visible, synchLevel,
                expiryTime == null ? DatabaseConnection.NULL_DATE : expiryTime,
                modificationTime, dateTime, sampleProperties, locationId, taskRunId,  sampleId
        };
        // The key fields come last because they are the final INSERT_SQL columns and also the
        // WHERE parameters of UPDATE_SQL. This lets one array serve both statements. A null expiry
        // is sent as NULL_DATE rather than a plain null.
        return parameterArray;
    }

    public void setLobData(Object theData) {
        // Only null or a char[] is accepted; any other type throws IllegalArgumentException and
        // leaves sampleProperties unchanged.
        if (theData == null)
        {
            sampleProperties = null;
        }
        else if (theData instanceof char[])
        {
            sampleProperties = (char[])theData;
        }
        else
        {
            throw new IllegalArgumentException("Wrong type passed to setLobData method");
        }
    }

}
