/*
 * Holds one threshold event, keyed by task run ID and event entry ID, and converts it between an
 * XML element, a database result row and the parameter array for insert or update SQL. A record is
 * either complete, with every column, or a list entry with only the key and modification time;
 * amComplete, set by either constructor, decides which fields are filled and whether insert is
 * allowed. Optional values are null in memory, absent attributes in XML, and DatabaseConnection
 * NULL_ sentinels in database arrays. insert writes only a new record or one newer than the stored
 * copy, unless overwrite is forced.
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

public final class ThresholdEvent extends SynchData
{

    private static final long serialVersionUID = -6608747455478728690L;

    /**
     * Constructor.
     */
    ThresholdEvent(final Node theMetadata, final boolean isComplete) throws MCException
    {
        // Rejects any node other than a thresholdevent element, so a mismatched message fails
        // before any attribute is read.
        if (!theMetadata.getNodeName().equals(XML_ELEMENT_NAME))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Attempting to create ThresholdEvent with wrong"
                                                    + " XML node. Got " + theMetadata.getNodeName());
        }
        amComplete = isComplete;

        // Get the attributes
        NamedNodeMap theData = theMetadata.getAttributes();
        // A missing required attribute makes getNamedItem return null, and the following
        // getNodeValue then throws; that failure, like a bad number or time string, is caught
        // below and reported as an invalid request.
        try
        {
            // The key and modification time are read for both complete records and list entries.
            myTaskRunId = theData.getNamedItem("taskrunid").getNodeValue();
            myEventEntryId =
                new Integer(theData.getNamedItem("evententryid").getNodeValue());

            myModificationTime =
                StringUtils.parseTime(theData.getNamedItem("modificationtime")
                    .getNodeValue());

            // The remaining attributes are read only for complete records; for list entries those
            // fields stay null.
            if (amComplete)
            {
                myModuleInstanceId = theData.getNamedItem("moduleinstanceid").getNodeValue();
                myThresholdValueSetId =
                    theData.getNamedItem("thresholdvaluesetid").getNodeValue();
                myParameterId = theData.getNamedItem("parameterid").getNodeValue();
                myLocationId = theData.getNamedItem("locationid").getNodeValue();
                myThresholdId = theData.getNamedItem("thresholdid").getNodeValue();
                myThresholdIntId =
                    new Integer(theData.getNamedItem("thresholdintid").getNodeValue());
                myTimeseriesType = theData.getNamedItem("timeseriestype").getNodeValue();
                myEventTime =
                    StringUtils.parseTime(theData.getNamedItem("eventtime").getNodeValue());
                myEventValue =
                    new Double(theData.getNamedItem("eventvalue").getNodeValue());
                myCreationTime =
                    StringUtils.parseTime(theData.getNamedItem("creationtime")
                        .getNodeValue());
                // Each optional attribute below leaves its field null when absent instead of
                // failing, which mirrors addMetaData writing these attributes only when set.
                if (theData.getNamedItem("expirytime") == null)
                {
                    myExpiryTime = null;
                }
                else
                {
                    myExpiryTime =
                        StringUtils.parseTime(theData.getNamedItem("expirytime")
                            .getNodeValue());
                }
                if (theData.getNamedItem("eventissued") == null)
                {
                    myEventIssued = null;
                }
                else
                {
                    myEventIssued =
                        new Integer(theData.getNamedItem("eventissued").getNodeValue());
                }
                if (theData.getNamedItem("eventactionid") == null)
                {
                    myEventActionId = null;
                }
                else
                {
                    myEventActionId = theData.getNamedItem("eventactionid").getNodeValue();
                }
                if (theData.getNamedItem("rateofchange") == null)
                {
                    myRateOfChange = null;
                }
                else
                {
                    myRateOfChange = theData.getNamedItem("rateofchange").getNodeValue();
                }
                if (theData.getNamedItem("unitfromtimestep") == null)
                {
                    myUnitFromTimeStep = null;
                }
                else
                {
                    myUnitFromTimeStep =
                        theData.getNamedItem("unitfromtimestep").getNodeValue();
                }
                if (theData.getNamedItem("taskrunidtimezero") == null)
                {
                    myTaskRunIdTimeZero = null;
                }
                else
                {
                    myTaskRunIdTimeZero =
                        StringUtils.parseTime(theData.getNamedItem("taskrunidtimezero")
                            .getNodeValue());
                }
            }
        } // try
        catch (Exception e)
        {
            // The original exception is kept as the cause, while the caller sees a single
            // invalid-request error.
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Error parsing ThresholdEvent XML metadata", e);
        }
    }

    /**
     * Constructor.
     */
    ThresholdEvent(final Object[] theData) throws MCException
    {
        // theData holds only the key columns and modification time unless the record is complete
        amComplete = (theData.length > 3);

        // Indexes follow the column order of the full SELECT in ThresholdEventManipulater: 0
        // taskRunId, 1 eventEntryId, 2 modificationTime. The listing query supplies only these
        // three, giving length 3 and so an incomplete record.
        myTaskRunId = (String)theData[0];
        myEventEntryId = (Integer)theData[1];
        myModificationTime = (Date)theData[2];

        if (amComplete)
        {
            myModuleInstanceId = (String)theData[3];
            myThresholdValueSetId = (String)theData[4];
            myParameterId = (String)theData[5];
            myLocationId = (String)theData[6];
            myThresholdId = (String)theData[7];
            // Nullable columns arrive as DatabaseConnection sentinel objects rather than Java null
            // and are turned back into null here; getDBParams does the reverse.
            myRateOfChange =
                theData[8].equals(DatabaseConnection.NULL_STRING) ? null : (String)theData[8];
            myUnitFromTimeStep =
                theData[9].equals(DatabaseConnection.NULL_STRING) ? null : (String)theData[9];
            myThresholdIntId = (Integer)theData[10];
            myTimeseriesType = (String)theData[11];
            myEventTime = (Date)theData[12];
            // Index 13 is the column selected as FROMDOUBLE_eventValue; its position, not its
            // label, decides the index.
            myEventValue = (Double)theData[13];
            myEventActionId =
                theData[14].equals(DatabaseConnection.NULL_STRING) ? null : (String)theData[14];
            myEventIssued =
                theData[15].equals(DatabaseConnection.NULL_INTEGER) ? null
                    : (Integer)theData[15];
            myTaskRunIdTimeZero =
                theData[16].equals(DatabaseConnection.NULL_DATE) ? null : (Date)theData[16];
            // Index 18 is expiryTime; the trailing localAvailableTime at index 19 is selected but
            // not stored in any field.
            myCreationTime = (Date)theData[17];
            myExpiryTime =
                theData[18].equals(DatabaseConnection.NULL_DATE) ? null : (Date)theData[18];
        }
    } // ThresholdEvent(Object[] theData) throws MCException

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#insert(nl.ixvodex.fews.master.data. dataaccess.DatabaseConnection, boolean)
     */
    public void insert(final DatabaseConnection theConn,
                       final boolean isOverwriteNewer) throws MCException
    {
        // Only complete records can be written, because a list entry lacks the non-key columns
        // that the SQL needs.
        if (!amComplete)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Attempting to insert incomplete ThresholdEvent"
                                                    + " entry into the database");
        }
        // The existence check and the write are grouped in one transaction.
        theConn.beginTransaction();
        try
        {
            // Looks up the stored modificationTime by primary key; a null row means the event is
            // new.
            Object[] anExisting =
                theConn.executeQueryOneRow(EXISTS_SQL, new Object[] { myTaskRunId, myEventEntryId });

            // Example: with 10:00 stored, an incoming 10:05 causes an update, while an incoming
            // 09:55 or exactly 10:00 leaves the row unchanged unless isOverwriteNewer is true,
            // since after() is strict.
            if (anExisting == null)
            {
                theConn.executeStatement(INSERT_SQL, getDBParams());
            }
            else if (isOverwriteNewer
                || (myModificationTime).after((Date)(anExisting[0])))
            {
                theConn.executeStatement(UPDATE_SQL, getDBParams());
            }
            // Commit runs even when neither branch wrote, so an older incoming record ends the
            // transaction with no change.
            theConn.commit();
        } // try
        finally
        {
            // endTransaction runs on every path, including when a statement throws before commit
            // is reached.
            theConn.endTransaction();
        }
    } // insert

    /**
     * Returns an ordered array of objects containing all the non-LOB parameters for the database.
     * Used for inserting a record in the database.
     * 
     * @return The parameters.
     */
    public Object[] getDBParams()
    {
        // The order matches INSERT_SQL and UPDATE_SQL: eighteen column values, then taskRunId and
        // eventEntryId, which in UPDATE_SQL fill the WHERE clause, giving 20 values for 20
        // placeholders. Null optional fields become DatabaseConnection sentinels, and
        // localAvailableTime is the current time at the moment of the call, so each write stamps a
        // fresh value.
        return new Object[]
            { myModuleInstanceId,
                myThresholdValueSetId,
                myParameterId,
                myLocationId,
                myThresholdId,
                (myRateOfChange == null ? DatabaseConnection.NULL_STRING : myRateOfChange),
                (myUnitFromTimeStep == null ? DatabaseConnection.NULL_STRING : myUnitFromTimeStep),
                myThresholdIntId,
                myTimeseriesType,
                myEventTime,
                myEventValue,
                (myEventActionId == null ? DatabaseConnection.NULL_STRING : myEventActionId),
                (myEventIssued == null ? DatabaseConnection.NULL_INTEGER : myEventIssued),
                (myTaskRunIdTimeZero == null ? DatabaseConnection.NULL_DATE : myTaskRunIdTimeZero),
                myCreationTime,
                (myExpiryTime == null ? DatabaseConnection.NULL_DATE : myExpiryTime),
                new java.util.Date(),
                myModificationTime,
                myTaskRunId,
                myEventEntryId };

    } // getDBParams

    /*
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#addMetaData(org.w3c.dom.Node)
     */
    protected void addMetaData(final Node theRoot) throws MCException
    {
        try
        {
            // The element is created from theRoot's own document, which DOM requires before it can
            // be appended to theRoot.
            Element aThresholdEvent =
                theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            aThresholdEvent.setAttribute("taskrunid", myTaskRunId);
            aThresholdEvent.setAttribute("evententryid", String.valueOf(myEventEntryId.intValue()));
            aThresholdEvent.setAttribute("moduleinstanceid", myModuleInstanceId);
            aThresholdEvent.setAttribute("thresholdvaluesetid", myThresholdValueSetId);
            aThresholdEvent.setAttribute("parameterid", myParameterId);
            aThresholdEvent.setAttribute("locationid", myLocationId);
            aThresholdEvent.setAttribute("thresholdid", myThresholdId);
            aThresholdEvent.setAttribute("thresholdintid", String
                .valueOf(myThresholdIntId.intValue()));
            aThresholdEvent.setAttribute("timeseriestype", myTimeseriesType);
            aThresholdEvent.setAttribute("eventtime", StringUtils.formatTime(myEventTime));
            // eventValue passes through floatValue, so only float precision is written: 1.23456789
            // becomes "1.2345679".
            aThresholdEvent.setAttribute("eventvalue", String.valueOf(myEventValue.floatValue()));
            aThresholdEvent.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
            aThresholdEvent.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            // Optional fields are written only when non-null, so the XML constructor reads them
            // back as null.
            if (myExpiryTime != null)
            {
                aThresholdEvent.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
            }
            if (myEventActionId != null)
            {
                aThresholdEvent.setAttribute("eventactionid", myEventActionId);
            }
            if (myEventIssued != null)
            {
                aThresholdEvent.setAttribute("eventissued", String.valueOf(myEventIssued
                    .intValue()));
            }
            if (myRateOfChange != null)
            {
                aThresholdEvent.setAttribute("rateofchange", myRateOfChange);
            }
            if (myUnitFromTimeStep != null)
            {
                aThresholdEvent.setAttribute("unitfromtimestep", myUnitFromTimeStep);
            }
            if (myTaskRunIdTimeZero != null)
            {
                aThresholdEvent.setAttribute("taskrunidtimezero", StringUtils
                    .formatTime(myTaskRunIdTimeZero));
            }

            theRoot.appendChild(aThresholdEvent);

        }
        catch (Exception e)
        {
            // Any DOM failure is wrapped as an unavailable error rather than an invalid request.
            throw new MCUnavailableException("Unable to obtain ThresholdEvent metadata", e);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#addListData(org.w3c.dom.Node)
     */
    protected void addListData(final Node theRoot) throws MCException
    {
        try
        {
            Element aThresholdEvent =
                theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            // Writes only the three attributes that the XML constructor reads for an incomplete
            // record.
            aThresholdEvent.setAttribute("taskrunid", myTaskRunId);
            aThresholdEvent.setAttribute("evententryid", String.valueOf(
                                                                              myEventEntryId.intValue()));
            aThresholdEvent.setAttribute("modificationtime", StringUtils.formatTime(
                                                                                          myModificationTime));
            theRoot.appendChild(aThresholdEvent);

        }
        catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain ThresholdEvent metadata", e);
        }

    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getNumLobs()
     */
    protected int getNumLobs()
    {
        // There are no large-object columns, so the LOB methods below return null or zero, or do
        // nothing.
        return NUM_BLOBS;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLobData(int)
     */
    protected Object getLobData(final int theLobIndex) throws MCException
    {
        // No LOBs so nothing to do here!
        return null;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#setLobData(java.lang.Object)
     */
    public void setLobData(final Object theData)
    {
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getLobSize()
     */
    public int getLobSize()
    {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#isComplete()
     */
    public boolean isComplete()
    {
        return amComplete;
    }

    // Returns the last modification time of this object
    public Date getLastModification() throws MCException
    {
        // The same value that insert compares with the stored modificationTime.
        return myModificationTime;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getPrimaryKey()
     */
    public Object[] getPrimaryKey() throws MCException
    {
        // PK is 2 columns: taskRunId and eventEntryId
        return new Object[] { myTaskRunId, myEventEntryId };
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#setExpiryTime(java.util.Date)
     */
    public void setExpiryTime(final Date theExpiryTime) throws MCException
    {
        // Only the in-memory value changes; it reaches the database on the next insert through
        // getDBParams.
        myExpiryTime = theExpiryTime;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getSystemActivityInformation()
     */
    public Object[] getSystemActivityInformation() throws MCException
    {
        return null;
    }

    public void setTaskRunId(final String theTaskRunId)
    {
        // Do nothing.
    }

    // Return the task run ID
    public String getTaskRunId()
    {
        return myTaskRunId;
    }

    /*
     * (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchData#getDBTableName()
     */
    public String getDBTableName()
    {
        return ThresholdEvent.DATABASE_TABLE;
    }

    /**
     * Together with myEventEntryId this forms the primary key used by EXISTS_SQL, getPrimaryKey
     * and the update WHERE clause.
     */
    private String myTaskRunId;
    private Integer myEventEntryId = null;

    private Date myCreationTime = null;
    private Date myExpiryTime = null;
    /**
     * Set once by a constructor; true only when all non-key columns were loaded.
     */
    private boolean amComplete = false;
    private Date myModificationTime = null;
    private String myModuleInstanceId;
    private String myThresholdValueSetId;
    private String myParameterId;
    private String myLocationId;
    private String myThresholdId;
    /**
     * Like myEventActionId, myEventIssued, myTaskRunIdTimeZero and myExpiryTime, this may be null
     * in a complete record; the other data fields are required there.
     */
    private String myRateOfChange;
    private String myUnitFromTimeStep;
    private Integer myThresholdIntId;
    private String myTimeseriesType;
    private Date myEventTime;
    private Double myEventValue;
    private Integer myEventIssued;
    private String myEventActionId;
    private Date myTaskRunIdTimeZero;

    private static final int NUM_BLOBS = 0;
    /**
     * Checked by the XML constructor and used for every element this class writes.
     */
    public static final String XML_ELEMENT_NAME = "thresholdevent";

    public static final String RECORD_TYPE = "ThresholdEvents";
    public static final String DATABASE_TABLE = "ThresholdEvents";

    /**
     * The parameters are taskRunId then eventEntryId, the same order that insert passes them.
     */
    static final String EXISTS_SQL =
        "SELECT modificationTime FROM ThresholdEvents WHERE taskRunId = ? and eventEntryId = ?";

    /**
     * The column order here must match getDBParams entry for entry.
     */
    static final String INSERT_SQL =
        "INSERT INTO ThresholdEvents( moduleInstanceId ,thresholdValueSetId,"
            + "parameterId,  locationId ,thresholdId ,rateOfChange,unitFromTimeStep ,thresholdIntId ,"
            + "  timeseriesType,eventTime , eventValue , eventActionId ,  eventIssued , taskRunIdTimeZero,"
            + " creationTime , expiryTime ,  localAvailableTime, modificationTime,  taskRunId ,eventEntryId )"
            + "  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * The two WHERE parameters are the last two entries of getDBParams, so the same array serves
     * insert and update.
     */
    static final String UPDATE_SQL =
        "UPDATE ThresholdEvents SET  moduleInstanceId=?, thresholdValueSetId=?, parameterId=?,"
            + " locationId=?, thresholdId=?,  rateOfChange=?, unitFromTimeStep=?, thresholdIntId=?,"
            + " timeseriesType=?, eventTime=?,  eventValue=?, eventActionId=?,"
            + " eventIssued=?, taskRunIdTimeZero=?, creationTime=?, expiryTime=?,"
            + " localAvailableTime=?, modificationTime=?"
            + "  WHERE taskRunId=? and eventEntryId=?";

    private static final int EXPIRY_TIME_INDEX = 18;
}
