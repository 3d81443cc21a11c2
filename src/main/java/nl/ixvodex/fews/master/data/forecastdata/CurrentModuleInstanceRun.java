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
 * The CurrentModuleInstanceRun SynchData class. Holds the current (most recent)
 * run of a module instance.
 */
public final class CurrentModuleInstanceRun extends SynchData {
    private static final long serialVersionUID = 2967624234317072833L;

    /**
     * Constructs object from XML DOM object.
     *
     * @param theNode Root DOM Node for the current module instance run record.
     * @param isComplete         Flag to indicate whether this is a complete object rather than metadata only.
     * @throws MCException If error occurs during initialisation.
     */
    CurrentModuleInstanceRun(Node theNode, boolean isComplete) throws MCException {
        // The element name is checked before any attribute is read.
        if (!theNode.getNodeName().equals(XML_ELEMENT_NAME)) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "DefaultModuleRun cannot initialise metadata. Invalid Metadata" +
                            " tag passed: " + theNode.getNodeName());
        }
        amComplete = isComplete;
        NamedNodeMap theAttribs = theNode.getAttributes();
        try {
            // A missing attribute makes getNamedItem return null. The resulting exception is
            // rethrown below as MCInvalidRequestException.
            myModuleID = theAttribs.getNamedItem("moduleinstanceid").getNodeValue();
            myModificationTime = StringUtils.parseTime(theAttribs.getNamedItem("modificationtime").getNodeValue());

            // taskrunid is required only for complete records. List elements written by
            // addListData omit it.
            if (isComplete)
                myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
        } catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
        }
    }

    /**
     * Constructs SynchData object from data in query result.
     *
     * @param theData Column query results - will be either 2 or 3 columns depending
     *                on whether this was a "complete" query task.
     */
    CurrentModuleInstanceRun(Object[] theData) {
        // Rows from getFromDatabase have 3 columns (complete) and rows from getListFromDatabase
        // have 2 (list-only).
        amComplete = theData.length > 2;

        myModuleID = (String) theData[0];
        myModificationTime = (Date) theData[1];
        if (amComplete) {
            myTaskRunID = (String) theData[2];
        }
    }

    /**
     * This class has no LOB data.
     *
     * {@inheritDoc}
     *
     */
    protected Object getLobData(int theBlobIndex) throws MCException {
        return null;
    }

    /**
     * Add metadata fields to XML DOM root node.
     *
     * {@inheritDoc}
     *
     */
    protected void addMetaData(Node theRoot) throws MCException {
        try {
            Element aActiveModRun = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            aActiveModRun.setAttribute("taskrunid", myTaskRunID);
            aActiveModRun.setAttribute("moduleinstanceid", myModuleID);
            aActiveModRun.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            theRoot.appendChild(aActiveModRun);
        } catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain DefaultModuleRun metadata", e);
        }
    }

    /**
     * Add list-only data fields to XML DOM root node - module instance id
     * and modification time.
     *
     * {@inheritDoc}
     *
     */
    protected void addListData(Node theRoot) throws MCException {
        try {
            Element aActiveModRun = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            aActiveModRun.setAttribute("moduleinstanceid", myModuleID);
            aActiveModRun.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
            theRoot.appendChild(aActiveModRun);
        } catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain DefaultModuleRun metadata", e);
        }
    }

    /**
     * Returns number of Lobs - this is always zero for this class.
     *
     * {@inheritDoc}
     *
     */
    protected int getNumLobs() {
        return 0;
    }

    /**
     * Gets the LOB size.
     *
     * {@inheritDoc}
     *
     */
    public int getLobSize() {
        return 0;
    }

    /**
     * Store a CurrentModuleInstanceRun object in the database. Overwrites any existing record
     * with same PK if time Modification field is more recent, or if overwriting newer data is requested.
     *
     * {@inheritDoc}
     *
     */
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException {
        // Start a transaction
        theConn.beginTransaction();
        try {
            // Attempt to fetch an existing record for this module instance
            Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL, new Object[]{myModuleID});
            // The existence check uses moduleInstanceId only, because it is the whole primary key.
            if (anExisting == null)                    // No such record, no need to compare times
            {
                // No existing record, just do insertion
                theConn.executeStatement(INSERT_SQL, getDBParams());
            } else if (isOverwriteNewer || myModificationTime.after((Date) anExisting[0]))        // Overwrite requested or proposed insert is more recent.
            {
                // The row is replaced only when an overwrite is asked for or the incoming time is
                // strictly later. For example, with an existing time of 10:00, an incoming 10:00
                // is ignored and 10:01 replaces it.
                theConn.executeStatement(UPDATE_SQL, getDBParams());
            }
            // The commit runs even when neither statement ran, for instance when the incoming
            // record is older.
            theConn.commit();
        } finally
        {
            // This is in finally so the transaction is always ended. On an exception the commit
            // above is skipped.
            theConn.endTransaction();
        }
    }

    /**
     * Gets an ordered array of column values to be used in a generic
     * INSERT or UPDATE statement. Order corresponds to order of columns in prepared
     * statement sql - see static INSERT_SQL and UPDATE_SQL string definitions.
     *
     * {@inheritDoc}
     *
     */
    public Object[] getDBParams() {
        // moduleInstanceId comes last because it is the final parameter in both INSERT_SQL and
        // UPDATE_SQL. The insertion time is taken fresh on each call.
        return new Object[]{myTaskRunID, myModificationTime, new Date(),            // Time of insertion
                myModuleID
        };
    }

    /**
     * Whether this object holds complete data rather than metadata only.
     *
     * {@inheritDoc}
     *
     */
    public boolean isComplete() {
        return amComplete;
    }

	/**
     * Provides an implementation of the SynchData abstract method
     * for retrieving a modification time.
     *
     * {@inheritDoc}
     *
     */
    public Date getLastModification() throws MCException {
        return myModificationTime;
    }

    /**
     * Provides an implementation of the SynchData abstract method
     * for retrieving the primary key fields of a metadata record.
     *
     * {@inheritDoc}
     *
     */
    public Object[] getPrimaryKey() throws MCException {
        // A one-element key, matching the single column used in EXISTS_SQL.
        return new String[]{myModuleID};
    }

    /**
     * Provides implementation of the SynchData abstract method
     * for setting expiry time for a metadata record. Not used in this class.
     *
     * {@inheritDoc}
     *
     */
    public void setExpiryTime(Date theExpiryTime) throws MCException {
    }

    /**
     * Provides an implementation of the SynchData abstract method
     * for retrieving the fields for insertion into the SystemActivities
     * table. In this case returns null.
     *
     * {@inheritDoc}
     *
     */
    public Object[] getSystemActivityInformation() throws MCException {
        // No SystemActivities row is written for this record type.
        return null;
    }

    /**
     * Provides implementation of an abstract method for setting LOB data (not used here).
     *
     * {@inheritDoc}
     *
     */
    public void setLobData(Object theData) {
    }

    /**
     * Provides the implementation of the abstract method defined in
     * SynchData to return a hard-coded DB table ID.
     *
     * {@inheritDoc}
     *
     */
    public String getDBTableName() {
        return DATABASE_TABLE;
    }

    /**
     * Sets the task run ID.
     *
     * {@inheritDoc}
     *
     */
    public void setTaskRunId(String theTaskRunId) {
        myTaskRunID = theTaskRunId;
    }

    /**
     * Gets the task run ID.
     *
     * {@inheritDoc}
     *
     */
    public String getTaskRunId() {
        return myTaskRunID;
    }

    private String myModuleID = null;
    /**
     * This stays null for list-only objects, whether built from XML or from a two-column row.
     */
    private String myTaskRunID = null;
    private Date myModificationTime = null;

    private final boolean amComplete;

    /**
     * Constant definition for database table.
     */
    public static final String DATABASE_TABLE = "CurrentModuleInstanceRuns";
    /**
     * Constant for XML element.
     */
    public static final String XML_ELEMENT_NAME = "currentmoduleinstancerun";
    /**
     * Constant for XML record type.
     */
    public static final String RECORD_TYPE = "CurrentModuleInstanceRuns";
    /**
     * SQL statement string for an SQL SELECT which checks for an existing DB record.
     */
    final static String EXISTS_SQL = "SELECT modificationTime FROM " + DATABASE_TABLE +
            " WHERE moduleInstanceId = ?";
    /**
     * SQL statement for an SQL INSERT to store CurrentModuleInstanceRun in database.
     */
    final static String INSERT_SQL = "INSERT INTO " + DATABASE_TABLE + " (" +
            "taskRunId, modificationTime, localAvailableTime, moduleInstanceId)" +
            " VALUES(?,?,?,?)";
    /**
     * SQL statement for an SQL UPDATE to store CurrentModuleInstanceRun in database.
     */
    final static String UPDATE_SQL = "UPDATE " + DATABASE_TABLE + " SET " +
            " taskRunId=?, modificationTime=?, localAvailableTime=? WHERE moduleInstanceId=?";
}
