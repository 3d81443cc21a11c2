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
 * This is the class that Stores the MasterController CPT.
 */

public final class MCCpt extends SynchData
{
    /**
     * Unlike ImportStatus, amComplete is final here, so each constructor sets it exactly once.
     */
    private static final long serialVersionUID = -4557682518206531898L;

    /**
     * Simple constructor used usually by getFromDatabase
     * 
     * @param theData
     *            Database retrieved data. The object array contains: { taskRunId, creationTime-Date, mcId, fssId,
     *            cptId }
     * @throws MCException
     */
    MCCpt(Object[] theData) throws MCException
    {
        // Rows with exactly 2 columns come from the listing query (taskRunId, creationTime).
        // Longer rows must follow the 5-column full query order: taskRunId, creationTime, mcId,
        // fssId, cptId.
        amComplete = theData.length > 2;
        // And create the object
        myTaskRunID = (String) theData[0];
        myCreationTime = (Date) theData[1];
        if (amComplete)
        {
            myMcId = (String) theData[2];
            // fssId is nullable and arrives as a SqlNull marker, not Java null.
            if (theData[3] instanceof DatabaseConnection.SqlNull)
                myFssId = null;
            else
                myFssId = (String) theData[3];
            myCptId = (String) theData[4];
        }
    }

    /**
     * Used when making the object out of an Xml file. Creates a MCCpt object based on information in the metadata
     * 
     * @param theNode
     *            The list object which contains theMetaData.
     * @param isComplete
     *            true if the metadata file contains all non-list information
     * @throws MCException
     *             On Error
     */
    MCCpt(Node theNode, boolean isComplete) throws MCException
    {
        // This is set before the node check, since the final field must be assigned on every
        // normal exit.
        amComplete = isComplete;
        if (!theNode.getNodeName().equals(MCCpt.XML_ELEMENT_NAME))
            throw new MCInvalidRequestException(
                            "ErrorInvalidMessage",
                            "TaskRun cannot initialise metadata. Invalid Metadata tag passed: "
                                            + theNode.getNodeName());

        NamedNodeMap theAttribs = theNode.getAttributes();
        // A missing required attribute fails with a NullPointerException, which is wrapped as
        // MCInvalidRequestException.
        try
        {
            myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
            myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
            if (amComplete)
            {
                myCptId = theAttribs.getNamedItem("cptid").getNodeValue();
                myMcId = theAttribs.getNamedItem("mcid").getNodeValue();
                // fssid is optional; addMetaData writes it only when it is set.
                if (theAttribs.getNamedItem("fssid") == null)
                    myFssId = null;
                else
                    myFssId = theAttribs.getNamedItem("fssid").getNodeValue();
            }
        }
        catch (Exception e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
        }
    }

    /**
     * An MCCpt has no lob data whatsoever.
     * 
     * @throws MCException
     */
    @Override
    protected Object getLobData(int theIndex) throws MCException
    {
        // No LOB exists, so null is returned whatever the index.
        return null;
    }
    
    /**
     * @see SynchData#setLobData(Object)
     */
    @Override
    public void setLobData(Object theData)
    {
        // this Data object has no associated LOB data.
    }

    /**
     * An MCCpt has no lobs data whatsoever.
     */
    @Override
    public int getLobSize()
    {
        return 0;
    }

    /**
     * Adds the metadata of this MCCpt to the specified node.
     * 
     * @param theRoot
     *            A node to which the MCCpt element will be inserted as a child.
     * @throws MCException
     *             On any problem
     */
    @Override
    protected void addMetaData(Node theRoot) throws MCException
    {
        try
        {
            // create and insert the MCCpt element
            Element aComponent = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            aComponent.setAttribute("taskrunid", myTaskRunID);
            aComponent.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            // The full element needs a complete object; cptid and mcid are set only when the data
            // was complete.
            aComponent.setAttribute("cptid", myCptId);
            aComponent.setAttribute("mcid", myMcId);
            if (myFssId != null)
                aComponent.setAttribute("fssid", myFssId);
            theRoot.appendChild(aComponent);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain MCCpt metadata", e);
        }
    }

    /**
     * Adds the listing data of this MCCpt to the specified node.
     * 
     * @param theRoot
     *            A node to which the MCCpt element will be inserted as a child.
     * @throws MCException
     *             On any problem
     */
    @Override
    protected void addListData(Node theRoot) throws MCException
    {
        try
        {
            // create and insert the MCCpt element
            Element aComponent = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            // A listing carries only taskrunid and creationtime, which are the attributes the XML
            // constructor reads when the data is not complete.
            aComponent.setAttribute("taskrunid", myTaskRunID);
            aComponent.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            theRoot.appendChild(aComponent);
        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain MCCpt metadata", e);
        }
    }

    /**
     * The number of lobs for an MCCpt is always zero.
     * 
     * @return the number of lobs of this object is always 0
     */
    @Override
    protected int getNumLobs()
    {
        return 0;
    }

    /**
     * Inserts this component if it is not in the DB yet.
     * 
     * @param theConn
     *            Database connection to be used
     * @param isOverwriteNewer
     *            true to force synchronisation to ignore creation times and just overwrite the existing data. Use with
     *            caution.
     * @throws MCException
     *             On any problem.
     */
    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
    {
        // The existence check, the SystemActivities row and the MCCpts write happen in one
        // transaction, which is ended in finally on every path.
        theConn.beginTransaction();
        try
        {
            // Try the select
            Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL, new Object[] { myTaskRunID });

            // Update it if we have to overwrite or if creation time is newer.
            if (anExisting == null)
            {
                // A SystemActivities row for this taskRunId is added only when none exists, so a
                // run already recorded is not inserted twice. It is written before the MCCpts row,
                // and the update path never touches it.
                if (theConn.executeQueryOneRow("SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?",
                                new Object[] { myTaskRunID }) == null)
                    theConn.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)", getSystemActivityInformation());
                theConn.executeStatement(INSERT_SQL,getDBParams());
            }
            else if (isOverwriteNewer || myCreationTime.after((Date) anExisting[0]))
            {
                // The stored creationTime stands in for a modification time, and only a strictly
                // newer or forced record replaces it.
                theConn.executeStatement(UPDATE_SQL,getDBParams());
            }
            theConn.commit();
        }
        finally
        {
            theConn.endTransaction();
        }
    }

    /**
     * @return the Database submission parameters
     */
    @Override
    public Object[] getDBParams()
    {
        // The order matches the placeholders of both INSERT_SQL and UPDATE_SQL, with taskRunId
        // last for the UPDATE's WHERE clause. new Date() becomes localAvailableTime. A null fssId
        // is sent as a typed null string.
        return new Object[] { myMcId, 
                              myFssId == null ? DatabaseConnection.NULL_STRING : myFssId, 
                              myCptId, 
                              myCreationTime, 
                              new Date(),
                              myTaskRunID };
    }

    /**
     * Returns true if this object was created from complete data
     * 
     * @return amComplete
     */
    @Override
    public boolean isComplete()
    {
        return amComplete;
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLastModification()
     */
    @Override
    public Date getLastModification() throws MCException
    {
        // The creation time doubles as the last modification, because MCCpts are treated as
        // immutable.
        return myCreationTime;
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getPrimaryKey
     */
    @Override
    public Object[] getPrimaryKey() throws MCException
    {
        // The key is taskRunId alone, matching EXISTS_SQL and the UPDATE's WHERE clause.
        return new String[] { myTaskRunID };
    }

    /**
     * MCCpts have no expiry time, so this method does nothing.
     */
    @Override
    public void setExpiryTime(Date theExpiryTime) throws MCException
    {
        /* Do nothing. */
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getSystemActivityInformation()
     */
    @Override
    public Object[] getSystemActivityInformation() throws MCException
    {
        // The values are in the column order of the SystemActivities insert: taskRunId,
        // taskRunType, localAvailableTime.
        return new Object[] { myTaskRunID, TASK_RUN_TYPE, new Date() };
    }

    /**
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getDBTableName()
     */
    @Override
    public String getDBTableName()
    {
        return DATABASE_TABLE;
    }
    
    /**
     * Sets the task RunId, which is the primary key of MCCpt objects {@link SynchData#setTaskRunId(String)}
     * 
     * @param theTaskRunId
     */
    @Override
    public void setTaskRunId(String theTaskRunId)
    {
        // The task run id is also the primary key, so changing it changes which row insert
        // matches.
        myTaskRunID = theTaskRunId;
    }
    
    /**
     * MCCpt objects take the taskRunId from their primary key, so this method returns that value.
     * @return 
     */
    @Override
    public String getTaskRunId()
    {
        return myTaskRunID;
    }

    // Member variables
    private String myTaskRunID = null;
    private String myMcId = null;
    private String myFssId = null;
    private String myCptId = null;

    private Date myCreationTime;

    private final boolean amComplete;
    
    // Static constants for use in creating the XML objects from the data base and manipulating the database.
    /** The name of the XML metadata element for MCCpts */
    public static final String XML_ELEMENT_NAME = "mccpt";

    /** RECORD_TYPE of MCCpt objects */
    public static final String RECORD_TYPE = "MCCpts";

    /**
     * This is recorded as taskRunType in any SystemActivities row that insert creates.
     */
    private static final String TASK_RUN_TYPE = "MC";

    /** Database table storing MCCpt information */
    public static final String DATABASE_TABLE = "MCCpts";
    
    // SQL Statements
    static final String EXISTS_SQL = "SELECT creationTime from MCCpts WHERE taskRunId = ?";

    /**
     * The column order here is the order getDBParams returns.
     */
    static final String INSERT_SQL = "INSERT INTO MCCpts(mcId, fssId, cptId, creationTime, localAvailableTime, taskRunId)" +
                                     " VALUES( ?, ?, ?, ?, ?, ?)";

    static final String UPDATE_SQL = "UPDATE MCCpts SET " +
                                     "mcId=?, fssId=?, cptId=?, creationTime=?, localAvailableTime=?" +
                                     " WHERE taskRunId=?";

}
