/*
 * Holds the metadata and optional binary payload of one row of the TimeSeries table, keyed by
 * creator task run id and blob id, and converts it between XML elements, JDBC result rows and SQL
 * statement parameters. An object is built either from a timeseries XML element or from a query
 * row, and either source may give only the key and creation time (incomplete) or the full set of
 * columns (complete). A complete object can be written back as XML through addMetaData or stored
 * through insert, which inserts or updates by key after making sure a SystemActivities row exists
 * for the creator task run. insert and getLobData refuse incomplete objects, while addListData
 * writes only the three fields every object has. getDBParams fixes the single parameter order
 * shared by INSERT_SQL and UPDATE_SQL.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection.SqlNull;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 *
 * @brief Meta-data class for a TimeSeries entry in the time series identification table.
 *
 */

public final class TimeSeries extends SynchData
{
    private static final long serialVersionUID = 1682392511049690300L;
    private boolean excludeBlobs;
    /**
     * Constructor using an XML Node
     * @param theNode the XML element specifying TimeSeries metadata
     * @param isComplete true for complete metadata.
     * @throws MCException on various fault conditions.
     */
    TimeSeries(Node theNode, boolean isComplete) throws MCException
    {
        // The node name must equal XML_ELEMENT_NAME exactly, case included, so an element written
        // by addMetaData or addListData is accepted and any other tag is rejected before any
        // attribute is read.
        if(!theNode.getNodeName().equals(XML_ELEMENT_NAME))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","TimeSeries cannot initialise metadata. Invalid Metadata tag passed: "+theNode.getNodeName());
        }

        // amComplete decides which attributes are read below, and later whether insert and
        // getLobData accept the object.
        amComplete = isComplete;

        NamedNodeMap theAttribs = theNode.getAttributes();
        // Any failure inside this block is caught below and rethrown as MCInvalidRequestException
        // with the cause attached. This includes a NullPointerException when getNamedItem returns
        // null for a missing required attribute, and a NumberFormatException from badly formed
        // number text.
        try
        {
            // These three attributes are required for every object, complete or not;
            // creatortaskrunid and blobid together form the key.
            myCreatorTaskRunId = theAttribs.getNamedItem("creatortaskrunid").getNodeValue();
            myBlobId = theAttribs.getNamedItem("blobid").getNodeValue();
            myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
            // In this block the attributes up to sysacttype are required. Every later attribute is
            // read only when present and otherwise leaves its field null, which matches
            // addMetaData leaving out null fields.
            if(amComplete)
            {
                myModuleInstanceId = theAttribs.getNamedItem("moduleinstanceid").getNodeValue();
                // The synchlevel text must parse as an integer: "2" gives 2, while "2.0" fails and
                // ends up as MCInvalidRequestException.
                mySynchLevel = new Integer(theAttribs.getNamedItem("synchlevel").getNodeValue());
                myTimeStepId = theAttribs.getNamedItem("timestepid").getNodeValue();
                myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
                mySysActivityType = theAttribs.getNamedItem("sysacttype").getNodeValue();

                if (theAttribs.getNamedItem("taskrunid") != null)
                {
                    myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
                }
                if (theAttribs.getNamedItem("constantflag") != null)
                {
                    myConstantFlag = Integer.valueOf(theAttribs.getNamedItem("constantflag").getNodeValue());
                }
                if (theAttribs.getNamedItem("parameterid") != null)
                {
                    myParameterID = theAttribs.getNamedItem("parameterid").getNodeValue();
                }
                if (theAttribs.getNamedItem("locationid") != null)
                {
                    myLocationID = theAttribs.getNamedItem("locationid").getNodeValue();
                }
                if (theAttribs.getNamedItem("begintime") != null)
                {
                    myBeginTime = StringUtils.parseTime(theAttribs.getNamedItem("begintime").getNodeValue());
                }
                if (theAttribs.getNamedItem("endtime") != null)
                {
                    myEndTime = StringUtils.parseTime(theAttribs.getNamedItem("endtime").getNodeValue());
                }
                if (theAttribs.getNamedItem("timeseriestype") != null)
                {
                    myTimeSeriesType = Integer.valueOf(theAttribs.getNamedItem("timeseriestype").getNodeValue());
                }
                if (theAttribs.getNamedItem("ensemblememberid") != null)
                {
                    myEnsembleMemberId = theAttribs.getNamedItem("ensemblememberid").getNodeValue();
                }
                if (theAttribs.getNamedItem("valuetype") != null)
                {
                    myValueType = Integer.valueOf(theAttribs.getNamedItem("valuetype").getNodeValue());
                }
                // The attribute name is spelled externalforcaststarttime both here and in
                // addMetaData. Both must change together, or the value is dropped on read without
                // any error.
                if (theAttribs.getNamedItem("externalforcaststarttime") != null)
                {
                    myExtForecastStartTime = StringUtils.parseTime(theAttribs.getNamedItem("externalforcaststarttime").getNodeValue());
                }
                if (theAttribs.getNamedItem("modifierid") != null)
                {
                    myModifierId = theAttribs.getNamedItem("modifierid").getNodeValue();
                }
                if (theAttribs.getNamedItem("sampleid") != null)
                {
                    mySampleId = theAttribs.getNamedItem("sampleid").getNodeValue();
                }
                if (theAttribs.getNamedItem("qualifiersetid") != null)
                {
                    myQualifierSetId = theAttribs.getNamedItem("qualifiersetid").getNodeValue();
                }
                if (theAttribs.getNamedItem("repeatcycleid") != null)
                {
                    myRepeatCycleId = theAttribs.getNamedItem("repeatcycleid").getNodeValue();
                }
                if (theAttribs.getNamedItem("aggregationperiod") != null)
                {
                    myAggregationPeriod = theAttribs.getNamedItem("aggregationperiod").getNodeValue();
                }
                if (theAttribs.getNamedItem("maxvalue") != null)
                {
                    // Double.valueOf accepts text such as "12.5" or "1e3"; text it cannot parse is
                    // wrapped by the catch below.
                    myMaxValue = Double.valueOf(theAttribs.getNamedItem("maxvalue").getNodeValue());
                }
                if (theAttribs.getNamedItem("expirytime") != null)
                {
                    myExpiryTime = StringUtils.parseTime(theAttribs.getNamedItem("expirytime").getNodeValue());
                }
            }
        } catch (Exception e)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Unable to read metadata info",e);
        }
    }

    /**
     * Constructor using an Object array as returned from a JDBC query.
     * @param theData the query results
     * @param excludeBlobs true if BLOB data will be excluded (deferred)
     */
    TimeSeries(Object[] theData, boolean excludeBlobs)
    {
        // The row shape is told apart by length alone. Three columns (key and creation time) give
        // an incomplete object and more give a complete one. Exactly 24 columns marks a row
        // without the system activity type column.
        amComplete = theData.length > 3;
        boolean amUpdate=theData.length == 24;
        // indices 0 to 2 are present for both complete & incomplete objects
        myCreatorTaskRunId = (String)theData[0];
        myBlobId = (String)theData[1];
        myCreationTime = (Date)theData[2];
        // Each optional column in a complete row is copied only when it is not a SqlNull marker,
        // so absent values stay null here and getDBParams turns them back into DatabaseConnection
        // null constants. The row order is not the getDBParams order: index 3 is the task run id
        // and index 4 the module instance id.
        if(amComplete)
        {
            myModuleInstanceId = (String)theData[4];
            if(!(theData[3] instanceof SqlNull))
                myTaskRunID = (String)theData[3];
            if(!(theData[5] instanceof SqlNull))
                myConstantFlag = (Integer)(theData[5]);
            if(!(theData[6] instanceof SqlNull))
                myParameterID = (String)theData[6];
            if(!(theData[7] instanceof SqlNull))
                myLocationID = (String)theData[7];
            if(!(theData[8] instanceof SqlNull))
                myBeginTime = (Date)theData[8];
            if(!(theData[9] instanceof SqlNull))
                myEndTime = (Date)theData[9];
            if(!(theData[10] instanceof SqlNull))
                myTimeSeriesType = (Integer)theData[10];
            if(!(theData[11] instanceof SqlNull))
                myEnsembleMemberId = (String)theData[11];
            if(!(theData[12] instanceof SqlNull))
                myValueType = (Integer)theData[12];
            if(!(theData[13] instanceof SqlNull))
                myTimeStepId = (String)theData[13];
            if(!(theData[14] instanceof SqlNull))
                myExtForecastStartTime = (Date)theData[14];
            if(!(theData[15] instanceof SqlNull))
                myModifierId = (String)theData[15];
            if(!(theData[16] instanceof SqlNull))
                mySampleId = (String)theData[16];
            if(!(theData[17] instanceof SqlNull))
                myQualifierSetId = (String)theData[17];
            if(!(theData[18] instanceof SqlNull))
                myRepeatCycleId = (String)theData[18];
            if(!(theData[19] instanceof SqlNull))
                myAggregationPeriod = (String)theData[19];
            if(!(theData[20] instanceof SqlNull))
                myBlob=(byte[])(theData[20]);
            // When excludeBlobs is set, payloads longer than 100 bytes are dropped. A 101-byte
            // blob leaves myBlob null and getLobSize returning 0, while a 100-byte blob is kept;
            // setLobData can fill the payload in afterwards.
            if (excludeBlobs && myBlob != null && myBlob.length > 100)
                myBlob = null;
            // Columns after the payload are addressed from BLOB_INDEX: index 21 holds the synch
            // level and index 22 the expiry time, while LIMITS_INDEX, 23, holds the max value.
            if(!(theData[BLOB_INDEX+1] instanceof SqlNull))
                mySynchLevel = (Integer)theData[BLOB_INDEX+1];
            if(!(theData[BLOB_INDEX+2] instanceof SqlNull))
                myExpiryTime = (Date)theData[BLOB_INDEX+2];
            if(!(theData[LIMITS_INDEX] instanceof SqlNull))
                myMaxValue = (Double)theData[LIMITS_INDEX];
            // For a 25-column row the activity type is read at 20 + 23 - 19 = 24, the last index.
            // A 24-column row has no such column, so this read is skipped and mySysActivityType
            // stays null.
            if(!amUpdate)
            {
                mySysActivityType=(String)theData[BLOB_INDEX+LIMITS_INDEX-19];
            }
        }
    }

    /**
     * Used for output of local MasterController objects to a client or server.
     * @param theRoot the root XML element to add the metadata to.
     * @throws MCException in the case of invalid result.
     */
    protected void addMetaData(Node theRoot) throws MCException
    {
        try{
            // The element is created through the owner document of theRoot, so theRoot must belong
            // to a document. DOM and time-formatting failures are wrapped in
            // MCUnavailableException below.
            Element aTimeSeries = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);

            // These seven attributes are written on every call and match the ones the XML
            // constructor requires for a complete object. The rest appear only when their field is
            // non-null, so the element carries what that constructor expects when read with
            // isComplete true.
            aTimeSeries.setAttribute("moduleinstanceid",myModuleInstanceId);
            aTimeSeries.setAttribute("synchlevel",String.valueOf(mySynchLevel));
            aTimeSeries.setAttribute("timestepid",myTimeStepId);
            aTimeSeries.setAttribute("creationtime",StringUtils.formatTime(myCreationTime));
            aTimeSeries.setAttribute("creatortaskrunid",myCreatorTaskRunId);
            aTimeSeries.setAttribute("blobid",myBlobId);
            aTimeSeries.setAttribute("sysacttype",mySysActivityType);
            if (myTaskRunID != null)
            {
                aTimeSeries.setAttribute("taskrunid",myTaskRunID);
            }
            if (myConstantFlag != null)
            {
                aTimeSeries.setAttribute("constantflag",String.valueOf(myConstantFlag));
            }
            if (myParameterID != null)
            {
                aTimeSeries.setAttribute("parameterid",myParameterID);
            }
            if (myLocationID != null)
            {
                aTimeSeries.setAttribute("locationid",myLocationID);
            }
            if (myBeginTime != null)
            {
                aTimeSeries.setAttribute("begintime",StringUtils.formatTime(myBeginTime));
            }
            if (myEndTime != null)
            {
                aTimeSeries.setAttribute("endtime",StringUtils.formatTime(myEndTime));
            }
            if (myTimeSeriesType != null)
            {
                aTimeSeries.setAttribute("timeseriestype",String.valueOf(myTimeSeriesType));
            }
            if (myEnsembleMemberId != null)
            {
                aTimeSeries.setAttribute("ensemblememberid",myEnsembleMemberId);
            }
            if (myValueType != null)
            {
                aTimeSeries.setAttribute("valuetype",String.valueOf(myValueType));
            }
            if (myExtForecastStartTime != null)
            {
                aTimeSeries.setAttribute("externalforcaststarttime",StringUtils.formatTime(myExtForecastStartTime));
            }
            if (myModifierId != null)
            {
                aTimeSeries.setAttribute("modifierid",myModifierId);
            }
            if (mySampleId != null)
            {
                aTimeSeries.setAttribute("sampleid",mySampleId);
            }
            if (myQualifierSetId != null)
            {
                aTimeSeries.setAttribute("qualifiersetid",myQualifierSetId);
            }
            if (myRepeatCycleId != null)
            {
                aTimeSeries.setAttribute("repeatcycleid",myRepeatCycleId);
            }
            if (myAggregationPeriod != null)
            {
                aTimeSeries.setAttribute("aggregationperiod",myAggregationPeriod);
            }
            if (myExpiryTime != null)
            {
                aTimeSeries.setAttribute("expirytime",StringUtils.formatTime(myExpiryTime));
            }
            if (myMaxValue != null)
            {
                aTimeSeries.setAttribute("maxvalue",String.valueOf(myMaxValue));
            }
            // The element is appended only after all attributes are set, so a failure part way
            // through leaves theRoot without a partial child.
            theRoot.appendChild(aTimeSeries);
        } catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain TimeSeries metadata",e);
        }
    }

    /**
     * Used for output of local MasterController objects to a client or server.
     * @param theRoot the root XML element to add the metadata to.
     * @throws MCException in the case of invalid result.
     */
    protected void addListData(Node theRoot) throws MCException
    {
        try{
            // Only the key and creation time are written, which are the same three attributes the
            // XML constructor requires when isComplete is false. This form lists an entry without
            // its full metadata.
            Element aTimeSeries = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            aTimeSeries.setAttribute("creationtime",StringUtils.formatTime(myCreationTime));
            aTimeSeries.setAttribute("creatortaskrunid",myCreatorTaskRunId);
            aTimeSeries.setAttribute("blobid",myBlobId);
            theRoot.appendChild(aTimeSeries);
        } catch (Exception e)
        {
            throw new MCUnavailableException("Unable to obtain TimeSeries list element",e);
        }
    }

    /**
     * Used to extract LOB data from local MasterController objects
     * @param theLobIndex the index of the BLOB element
     * @return the BLOB data object
     * @throws MCException on various fault conditions.
     */
    protected Object getLobData(int theLobIndex) throws MCException
    {
        // theLobIndex is not consulted because there is a single LOB (NUM_LOBS is 1). The result
        // is null when the row had no payload or when excludeBlobs dropped it.
        if(!amComplete)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Request for BLOB data from incomplete object");
        }
        return myBlob;
    }

    /**
     * Insert the TimeSeries into the database.
     * @param theConn the database connection object
     * @param isOverwriteNewer if true data overrides will replace data already in the database.
     * @throws MCException on various fault conditions.
     */
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
    {
        // Only complete objects can be stored, because INSERT_SQL and UPDATE_SQL write every
        // column.
        if (!amComplete)
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
            "Attempting to write TimeSeries from an incomplete TimeSeries");
        }

        // The existence check, the optional SystemActivities insert and the TimeSeries write all
        // run in one transaction. endTransaction in the finally block runs on success and on
        // failure, and commit is reached only when every statement succeeded.
        theConn.beginTransaction();
        try
        {
            // The key lookup returns the stored creationTime, or null when no row has this
            // creatorTaskRunId and blobId.
            Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL,new Object[]{myCreatorTaskRunId,myBlobId});

            if(anExisting == null)
            {
                // A new TimeSeries row needs its creator task run in SystemActivities. The
                // activity row is added, stamped with the current time, only when it is missing,
                // so a second series from the same task run does not insert it again.
                if(theConn.executeQueryOneRow("SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?",new Object[]{myCreatorTaskRunId}) == null)
                {
                    theConn.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)",
                            new Object[]{myCreatorTaskRunId,mySysActivityType,new Date()});
                }
                theConn.executeStatement(INSERT_SQL,getDBParams());
            } else if (((Date)anExisting[0]).before(myCreationTime)
                    || isOverwriteNewer)
            {
                // An existing row is replaced only when its stored creation time is strictly
                // earlier than ours, or when isOverwriteNewer is set. For example, a stored 10:00
                // with an incoming 10:00 leaves the row unchanged, while an incoming 10:05 updates
                // it. When nothing is written, the transaction is still committed.
                theConn.executeStatement(UPDATE_SQL,getDBParams());
            }
            theConn.commit();
        } finally
        {
            theConn.endTransaction();
        }
    }

    protected int getNumLobs()
    {
        // getLobData ignores its index because of this single LOB.
        return NUM_LOBS;
    }
    public int getLobSize()
    {
        // Size in bytes of the payload held now, or 0 when there is none, including after
        // excludeBlobs dropped it.
        return (myBlob == null) ? 0 : myBlob.length;
    }
    public Object[] getDBParams()
    {
        // Builds 25 parameters in the order of the INSERT_SQL columns and the UPDATE_SQL
        // placeholders, with localAvailableTime set to the current time on each call. Every null
        // field except the two key fields is replaced by the matching typed null constant of
        // DatabaseConnection (string, date, integer, double or blob), and the key fields are
        // placed last as they are. Adding a column means changing this array and both SQL strings
        // in step.
        return new Object[]{new Date(),
                myParameterID==null?DatabaseConnection.NULL_STRING:myParameterID,
                        myLocationID==null?DatabaseConnection.NULL_STRING:myLocationID,
                                myBeginTime==null?DatabaseConnection.NULL_DATE:myBeginTime,
                                        myEndTime==null?DatabaseConnection.NULL_DATE:myEndTime,
                                                myTimeSeriesType==null?DatabaseConnection.NULL_INTEGER:myTimeSeriesType,
                                                        myEnsembleMemberId==null?DatabaseConnection.NULL_STRING:myEnsembleMemberId,
                                                                myBlob==null?DatabaseConnection.NULL_BLOB:myBlob,
                                                                        myCreationTime==null?DatabaseConnection.NULL_DATE:myCreationTime,
                                                                                mySynchLevel==null?DatabaseConnection.NULL_INTEGER:mySynchLevel,
                                                                                        myExpiryTime==null?DatabaseConnection.NULL_DATE:myExpiryTime,
                                                                                                myValueType==null?DatabaseConnection.NULL_INTEGER:myValueType,
                                                                                                        myTimeStepId==null?DatabaseConnection.NULL_STRING:myTimeStepId,
                                                                                                                myExtForecastStartTime==null?DatabaseConnection.NULL_DATE:myExtForecastStartTime,
                                                                                                                        myModifierId==null?DatabaseConnection.NULL_STRING:myModifierId,
                                                                                                                                mySampleId==null?DatabaseConnection.NULL_STRING:mySampleId,
                                                                                                                                        myQualifierSetId==null?DatabaseConnection.NULL_STRING:myQualifierSetId,
                                                                                                                                                myRepeatCycleId==null?DatabaseConnection.NULL_STRING:myRepeatCycleId,
                                                                                                                                                        myAggregationPeriod==null?DatabaseConnection.NULL_STRING:myAggregationPeriod,
                                                                                                                                                                myConstantFlag==null?DatabaseConnection.NULL_INTEGER:myConstantFlag,
                                                                                                                                                                        myTaskRunID==null?DatabaseConnection.NULL_STRING:myTaskRunID,
                                                                                                                                                                                myModuleInstanceId==null?DatabaseConnection.NULL_STRING:myModuleInstanceId,
                                                                                                                                                                                        myMaxValue==null?DatabaseConnection.NULL_DOUBLE:myMaxValue,
                                                                                                                                                                                                myCreatorTaskRunId,myBlobId};
    }

    public boolean isComplete()
    {
        // True when the object was built from a complete XML element or from a row of more than
        // three columns; it never changes after construction.
        return amComplete;
    }

    public Date getLastModification() throws MCException
    {
        // The creation time serves as the modification stamp, and insert compares it against the
        // stored value to decide whether to update.
        return myCreationTime;
    }

    public Object[] getPrimaryKey() throws MCException
    {
        // The key order is creator task run id, then blob id, which is the order EXISTS_SQL binds
        // and the order getDBParams ends with.
        return new String[]{myCreatorTaskRunId,myBlobId};
    }

    public void setExpiryTime(Date theExpiryTime) throws MCException
    {
        // Only the field changes here; getDBParams carries the new value to the database on the
        // next insert.
        myExpiryTime = theExpiryTime;
    }

    public void setLobData(Object theData)
    {
        // A null argument clears the payload. A byte[] is kept by reference, so later changes the
        // caller makes to that array show in getLobSize and in what insert writes. Any other type
        // throws IllegalArgumentException and leaves the current payload in place.
        if(theData == null)
        {
            myBlob=null;
        } else if (theData instanceof byte[])
        {
            myBlob = (byte[])theData;
        } else
        {
            throw new IllegalArgumentException("Wrong type passed to setLobData method");
        }
    }

    // Returns specific data for this class
    public Object[] getSystemActivityInformation() throws MCException
    {
        // Returns the same three values that insert writes to SystemActivities when the creator
        // task run is missing: the task run id, the activity type and the current time.
        return new Object[]{myCreatorTaskRunId,mySysActivityType,new Date()};
    }

    public void setTaskRunId(String theTaskRunId)
    {
        // This id is half of the primary key, so after a change getPrimaryKey, EXISTS_SQL and the
        // WHERE clause of UPDATE_SQL all address a different row.
        myCreatorTaskRunId = theTaskRunId;
    }
    public String getTaskRunId()
    {
        return myCreatorTaskRunId;
    }

    public String getDBTableName()
    {
        return DATABASE_TABLE;
    }

    /**
     * All metadata fields start null. Null means the attribute was absent in the XML or the column
     * held SqlNull, and getDBParams writes it as SQL NULL.
     */
    private String myCreatorTaskRunId = null,myBlobId = null,mySysActivityType = null,
    myTaskRunID = null,myModuleInstanceId = null,myParameterID = null,myLocationID = null;

    private java.util.Date myBeginTime = null,myEndTime = null;
    private Integer myTimeSeriesType = null,mySynchLevel = null,myValueType = null,
    myConstantFlag = null;
    private String myEnsembleMemberId=null,myTimeStepId = null, myModifierId = null,
    mySampleId = null,myQualifierSetId = null,myRepeatCycleId = null,myAggregationPeriod = null;

    private java.util.Date myCreationTime = null, myExpiryTime = null,myExtForecastStartTime = null;

    private Double myMaxValue = null;

    /**
     * The single LOB of this record. It is null when the source had none or when excludeBlobs
     * dropped it.
     */
    private byte[] myBlob = null;

    private static final int NUM_LOBS = 1;
    /**
     * The XML constructor checks this tag, and addMetaData and addListData use it for the elements
     * they create.
     */
    public static final String XML_ELEMENT_NAME = "timeseries";
    public static final String RECORD_TYPE = "TimeSeries";
    public static final String DATABASE_TABLE = "TimeSeries";

    private boolean amComplete = false;
    private static final int PK_INDEX = 0;
    private static final int IDENT_INDEX = 3;
    /**
     * Positions in a complete query row: the payload sits at 20, the synch level and expiry time
     * at 21 and 22 (reached as BLOB_INDEX plus 1 and 2), and the max value at LIMITS_INDEX, 23.
     */
    private static final int BLOB_INDEX = 20;
    private static final int MANAGEMENT_INDEX = 21;
    private static final int LIMITS_INDEX = 23;


    /**
     * Selects only creationTime, which insert casts to Date from the first column of the single
     * returned row.
     */
    static final String EXISTS_SQL = "SELECT creationTime FROM TimeSeries WHERE creatorTaskRunId = ? AND blobId = ?";
    /**
     * The column order here must match getDBParams element by element: 25 columns and 25
     * placeholders, with the two key columns last.
     */
    static final String INSERT_SQL = "INSERT INTO TimeSeries (localAvailableTime, "
        + "parameterId, locationId, beginTime, endTime, "
        + "timeSeriesType, ensembleMemberId, blob, creationTime, "
        + "synchLevel, expiryTime, valueType, timeStepId, "
        + "externalForecastingStartTime, modifierId, sampleId, qualifierSetId, "
        + "repeatCycleId, aggregationPeriod, constantFlag, taskRunId, "
        + "moduleInstanceId, maxValue, creatorTaskRunId, blobId)  VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
        /**
         * The WHERE clause matches the row by its key alone. The last two placeholders are the
         * key, bound from the end of getDBParams.
         */
        static final String UPDATE_SQL = "UPDATE " +
                        "TimeSeries SET localAvailableTime=?, parameterId=?, " +
                        "locationId=?, beginTime=?, endTime=?, timeSeriesType=?, ensembleMemberId=?, " +
                        "blob=?, creationTime=?, synchLevel=?, expiryTime=?, " +
                        "valueType=?, timeStepId=?, externalForecastingStartTime=?, " +
                        "modifierId=?, sampleId=?, qualifierSetId=?, " +
                        "repeatCycleId=?, aggregationPeriod=?, constantFlag=?, taskRunId=?, " +
                        "moduleInstanceId=?, maxValue=? WHERE creatorTaskRunId=? " +
                        "AND blobId=?";
}
