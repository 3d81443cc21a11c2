package nl.ixvodex.fews.master.data.recordupdateexpirydata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Replication record for one pending update of an expiry time, keyed by pendingUpdateExpiryId. A
 * record is either a list entry (key and creation time only) or complete (all columns); only
 * complete records can be inserted.
 */
public class RecordUpdateExpiry extends SynchData {
    private static final long serialVersionUID = -7831838760181812059L;

    // Attributes storing data values
    private boolean amComplete;  // Whether the entry is only the primary keys, or fully populated

    // Primary key fields
    private final String pendingUpdateExpiryId;

    // Possibly Null Fields
    private Date newExpriryTime;
    private String taskRunId;
    private String taskId;
    private String whatIfId;
    private String modifierId;
    private Date creationTime;
    private Date expiryTime;
    private Integer timeSeriesType;

    // element / field names
    public static final String XML_ELEMENT_NAME = "recordupdateexpiry";
    public static final String RECORD_TYPE = "RecordsPendingUpdateExpiry";
    public static final String DATABASE_TABLE = "RecordsPendingUpdateExpiry";
    /**
     * The L on the last factor makes the final multiply long: 60*24*60*60 = 5,184,000 fits in an
     * int, then times 1000L gives 5,184,000,000 ms (60 days). Without it the product would
     * overflow int.
     */
    final static Interval RECORD_UPDATE_EXPIRY_EXPIRY_PERIOD = new Interval(60 * 24 * 60 * 60 * 1000L);
    /**
     * 366*24*60*60 = 31,622,400, times 1000L gives 31,622,400,000 ms (366 days). Used for what-if
     * records instead of the 60-day period.
     */
    final static Interval WHATIF_RECORD_UPDATE_EXPIRY_EXPIRY_PERIOD = new Interval(366 * 24 * 60 * 60 * 1000L);

    // SQL statements
    static final String EXISTS_SQL = "SELECT creationTime " +
            "FROM RecordsPendingUpdateExpiry WHERE pendingUpdateExpiryId = ?";

    /**
     * Column order must match getDBParams, which is shared with UPDATE_SQL. pendingUpdateExpiryId
     * is last here so the same array also fills the WHERE parameter of the update.
     */
    static final String INSERT_SQL = "INSERT INTO RecordsPendingUpdateExpiry " +
        "(taskRunId, taskId, whatIfId, modifierId, newExpiryTime, timeSeriesType, creationTime, expiryTime, " +
            "localAvailableTime, pendingUpdateExpiryId)  " +
        "VALUES(?,?,?,?,?,?,?,?,?,?)";

    /**
     * Same parameter order as INSERT_SQL; the tenth parameter is the key in the WHERE clause.
     */
    static final String UPDATE_SQL = "UPDATE RecordsPendingUpdateExpiry SET " +
            "taskRunId=?, taskId=?, whatIfId=?, modifierId=?, " +
            "newExpiryTime=?, timeSeriesType=?, creationTime=?, expiryTime=?, localAvailableTime=? " +
            "WHERE pendingUpdateExpiryId = ?";

    /**
     * Creates a RecordUpdateExpiry from XML
     * @param theRequestNode The actual node that is to be parsed for data
     * @param isComplete Whether this node, if a row, is to be treated as complete, only matters for rows
     * @throws MCException on an error
     */
    public RecordUpdateExpiry(final Node theRequestNode, final boolean isComplete)throws MCException {
        if (!theRequestNode.getNodeName().equals(XML_ELEMENT_NAME)) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "RecordUpdateExpiry cannot " +
                    "initialise metadata. Invalid Metadata tag passed: " + theRequestNode.getNodeName());
        }

        final NamedNodeMap attribs = theRequestNode.getAttributes();

        amComplete = isComplete;

        try {
            // A missing required attribute makes getNamedItem return null. The
            // NullPointerException is caught below and rethrown as an invalid request. This also
            // covers creationtime, and expirytime on complete rows.
            pendingUpdateExpiryId = attribs.getNamedItem("pendingupdateexpiryid").getNodeValue();
            creationTime = StringUtils.parseTime(attribs.getNamedItem("creationtime").getNodeValue());

            // List entries carry only the key and creation time, so the other fields stay null.
            if (amComplete) {
                expiryTime = StringUtils.parseTime(attribs.getNamedItem("expirytime").getNodeValue());

                if (attribs.getNamedItem("taskrunid") != null) {
                    taskRunId = attribs.getNamedItem("taskrunid").getNodeValue();
                } else {
                    taskRunId = null;
                }

                if (attribs.getNamedItem("taskid") != null) {
                    taskId = attribs.getNamedItem("taskid").getNodeValue();
                } else {
                    taskId = null;
                }

                if (attribs.getNamedItem("whatifid") != null) {
                    whatIfId = attribs.getNamedItem("whatifid").getNodeValue();
                } else {
                    whatIfId = null;
                }

                if (attribs.getNamedItem("modifierid") != null) {
                    modifierId = attribs.getNamedItem("modifierid").getNodeValue();
                } else {
                    modifierId = null;
                }

                // newexpirytime has no presence check, so a complete row must carry it or the
                // parse fails. addMetaData always writes it.
                if (attribs.getNamedItem("newexpirytime").getNodeValue() == null) {
                    newExpriryTime = null;
                } else {
                    newExpriryTime = StringUtils.parseTime(attribs.getNamedItem("newexpirytime").getNodeValue());
                }

                if (attribs.getNamedItem("timeseriestype") != null) {
                    // A non-numeric value throws NumberFormatException, which is reported as an
                    // invalid request.
                    timeSeriesType = Integer.valueOf(attribs.getNamedItem("timeseriestype").getNodeValue());
                } else {
                    timeSeriesType = null;
                }
            }
        } catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
        }
    }

    /**
     * Constructs a RecordUpdateExpiry object from database data
     * @param recordData the column values of the record, if this array has two or fewer elements then it is only
     * the kind of data that comes from a list selection
     * @throws MCException on an error
     */
    public RecordUpdateExpiry(final Object[] recordData) throws MCException {
        // we insist that there is a id name and handle every other field as null optional.

        amComplete = recordData.length > 2;

        // Indexes follow the SELECT column order in RecordUpdateExpiryManipulater: 0 id, 1
        // creationTime, 2 taskRunId, 3 taskId, 4 whatIfId, 5 modifierId, 6 newExpiryTime, 7
        // timeSeriesType, 8 expiryTime.
        pendingUpdateExpiryId = (String) recordData[0];
        if (recordData[1] != null) {
            creationTime = (Date) recordData[1];
        } else {
            creationTime = null;
        }

        if (amComplete) {
            if (!(recordData[2] instanceof DatabaseConnection.SqlNull)) {
                taskRunId = (String) recordData[2];
            } else {
                taskRunId = null;
            }

            if (!(recordData[3] instanceof DatabaseConnection.SqlNull)) {
                taskId = (String) recordData[3];
            } else {
                taskId = null;
            }

            if (!(recordData[4] instanceof DatabaseConnection.SqlNull)) {
                whatIfId = (String) recordData[4];
            } else {
                whatIfId = null;
            }

            if (!(recordData[5] instanceof DatabaseConnection.SqlNull)) {
                modifierId = (String) recordData[5];
            } else {
                modifierId = null;
            }

            if (recordData[6] != null) {
                newExpriryTime = (Date) recordData[6];
            } else {
                newExpriryTime = null;
            }

            if (!(recordData[7] instanceof DatabaseConnection.SqlNull)) {
                timeSeriesType = (Integer) recordData[7];
            } else {
                timeSeriesType = null;
            }

            // getAllSinceLastExpiryUpdate does not select expiryTime. Its eight-column rows yield
            // a complete record with a null expiry time.
            if (recordData.length > 8) {
                if (recordData[8] != null) {
                    expiryTime = (Date) recordData[8];
                } else {
                    expiryTime = null;
                }
            } else {
                expiryTime = null;
            }
        }
    }

    /**
     * Add list data to node.
     * @param rootNode node to which the record element is appended
     * @throws MCException on an error
     */
    @Override
    protected void addListData (final Node rootNode)throws MCException {
        try {
            final Element recordElement = rootNode.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            // Only the key and creation time are written, matching the columns of the list query.
            recordElement.setAttribute("pendingupdateexpiryid", pendingUpdateExpiryId);
            recordElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));
            rootNode.appendChild(recordElement);
        } catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain " + RECORD_TYPE + " metadata", e);
        }
    }

    /**
     * Add data to node.
     * @param rootNode node to which the record element is appended
     * @throws MCException on an error
     */
    @Override
    protected void addMetaData(final Node rootNode) throws MCException {
        try {
            final Element recordElement = rootNode.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            recordElement.setAttribute("pendingupdateexpiryid", pendingUpdateExpiryId);
            recordElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));
            // newexpirytime and expirytime are always written on complete output, which the XML
            // constructor relies on when reading the row back.
            recordElement.setAttribute("newexpirytime", StringUtils.formatTime(newExpriryTime));
            recordElement.setAttribute("expirytime", StringUtils.formatTime(expiryTime));

            if (taskRunId != null) {
                recordElement.setAttribute("taskrunid", taskRunId);
            }
            if (taskId != null) {
                recordElement.setAttribute("taskid", taskId);
            }
            if (whatIfId != null) {
                recordElement.setAttribute("whatifid", whatIfId);
            }
            if (modifierId != null) {
                recordElement.setAttribute("modifierid", modifierId);
            }
            if (timeSeriesType != null) {
                recordElement.setAttribute("timeseriestype", String.valueOf(timeSeriesType));
            }
            rootNode.appendChild(recordElement);

        } catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain RecordsPendingDeletion metadata", e);
        }
    }

    /**
     * Gets the parameters for the SQL string.
     * @return the correct parameters for the SQL statement
     */
    @Override
    protected Object[] getDBParams() {
        // Order must match the columns of INSERT_SQL and UPDATE_SQL. Null strings and integers
        // become typed null markers, while dates are passed as they are.
        return new Object[] {
            taskRunId == null ? DatabaseConnection.NULL_STRING : taskRunId,
            taskId == null ? DatabaseConnection.NULL_STRING : taskId,
            whatIfId == null ? DatabaseConnection.NULL_STRING : whatIfId,
            modifierId == null ? DatabaseConnection.NULL_STRING : modifierId,
            newExpriryTime,
            timeSeriesType == null ? DatabaseConnection.NULL_INTEGER : timeSeriesType,
            creationTime,
            expiryTime,
            new Date(),
            pendingUpdateExpiryId};
    }

    /**
     * Returns the last modification time of this record, which is its creation time.
     * @return Last modification date for this record
     * @throws MCException on an error
     */
    @Override
    public Date getLastModification()throws MCException {
        return creationTime;
    }

    /**
     * This record has no lobs, so the return is null
     * @param theLobIndex this parameter is ignored
     * @return null
     * @throws MCException on error
     */
    @Override
    protected Object getLobData(final int theLobIndex)throws MCException {
        return null;
    }

    /**
     * Returns the size of the lobs for this data record.
     * @return always 0 for this particular data record.
     */
    @Override
    public int getLobSize() {
        return 0;
    }

    /**
     * Returns the number of lobs for this data record.
     * @return always 0 for this particular data record.
     */
    @Override
    protected int getNumLobs() {
        return 0;
    }

    /**
     * Read the primary key of this record
     * @return an array of primary key elements
     * @throws MCException on an error
     */
    @Override
    public Object[] getPrimaryKey()throws MCException {
        return new String[] {pendingUpdateExpiryId };
    }

    /**
     * Returns null as this is not a system table
     * @return null
     * @throws MCException on an error
     */
    @Override
    public Object[] getSystemActivityInformation()throws MCException {
        return null;
    }

    /**
     * Returns the task run id of this record.
     * @return the task run id, may be null
     */
    @Override
    public String getTaskRunId() {
        return taskRunId;
    }

    /**
     * Inserts this record into the database, only executed if the data is a fully populated record
     * @param dbConnection Connection on which to operate
     * @param isOverwriteNewer Whether we should overwrite a newer version
     * @throws MCException on error
     */
    @Override
    public void insert(final DatabaseConnection dbConnection, final boolean isOverwriteNewer)throws MCException {
        // List entries lack the non-key columns, so they must never reach the database.
        if (!amComplete) {throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to " +
                "insert incomplete " + DATABASE_TABLE + " entry into the database");}

        // The existence check and the write run in one transaction. endTransaction runs in the
        // finally block even when a statement throws.
        dbConnection.beginTransaction();
        try {
            final Object[] existingRecord = dbConnection.executeQueryOneRow(EXISTS_SQL,
                    new Object[] {pendingUpdateExpiryId});
            if (existingRecord == null) {
                dbConnection.executeStatement(INSERT_SQL, getDBParams());
            } else {
                // An existing row is replaced only when forced or when the incoming creation time
                // is strictly later. Equal times leave the stored row untouched, and the
                // transaction is still committed.
                if ((isOverwriteNewer) || (creationTime.after((Date)existingRecord[0]))){
                    dbConnection.executeStatement(UPDATE_SQL, getDBParams());
                }
            }
            dbConnection.commit();
        } finally {
            dbConnection.endTransaction();
        }
    }

    /**
     * Tells whether this SynchData object is a full metadata object.
     * @return true if it is complete
     */
    @Override
    public boolean isComplete() {
        return amComplete;
    }

    /**
     * Sets the expiry time of the data item being stored.
     * @param theExpiryTimeToSet the expiry time to set
     * @throws MCException on error
     */
    @Override
    public void setExpiryTime(final Date theExpiryTimeToSet) throws MCException {
        expiryTime = theExpiryTimeToSet;
    }

    /**
     * This record has no lobs, so the supplied value is ignored
     * @param theData this parameter will be ignored in this class
     */
    @Override
    public void setLobData(final Object theData) {
    }

    /**
     * Does nothing.
     * @param theTaskRunId the new task run id, which has no effect
     */
    @Override
    public void setTaskRunId(final String theTaskRunId) {
    }

    /**
     * Expiry time for a new record, derived from timeFrom and the 60-day period.
     */
    public static Date getNewRecordExpiryTime(final Date timeFrom) {
        return RECORD_UPDATE_EXPIRY_EXPIRY_PERIOD.after(timeFrom);
    }

    @Override
    public String getDBTableName() {
        return DATABASE_TABLE;
    }

    /**
     * What-if variant using the 366-day period.
     */
    public static Date getNewWhatIfRecordExpiryTime(final Date timeFrom) {
        return WHATIF_RECORD_UPDATE_EXPIRY_EXPIRY_PERIOD.after(timeFrom);
    }
}
