package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.Archive;
import nl.ixvodex.fews.master.data.forecastdata.ArchiveManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and writes rows of the Archives table, keyed by (taskRunId, subjectTaskRunId).
 * getArchiveBlob and setArchiveBlob hand their arguments to extract/insert through instance
 * fields, and createDocument reuses one DocumentBuilder, so calls on one instance must not
 * overlap.
 */
public class ArchivesData implements ArchiveData {

    private DocumentBuilder documentBuilder;
    private static final String DATABASE_TABLE = "Archives";

    private String taskRunId = null;
    private String name = null;
    private String subjectTaskRunId = null;
    private byte[] archiveData = null;
    private boolean isOverwriteNewer = false;
    private ArchiveManipulater archiveManipulater;

    /**
     * Constructs the ArchivesData object. Initialises everything that needs
     * initialisation.
     */
    public ArchivesData() throws ForecastArchiverException {
        try {
            // A DocumentBuilder is built once here and reused by every createDocument call.
            this.documentBuilder = DocumentBuilderFactory.newInstance()
                    .newDocumentBuilder();
            this.archiveManipulater = new ArchiveManipulater();

        } catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);

        }
    }

    /**
     * Gets all the data that the keys produce.
     * 
     * @param keys
     *            the keys for the data.
     * @param connection
     *            the connection to the database.
     * @return the data that the keys produce.
     */
    @Override
    public SynchData[] getData(Collection keys, DatabaseConnection connection)
            throws ForecastArchiverException {
        if (keys == null) {
            throw new NullPointerException("Argument 'keys' missing");
        }

        if (connection == null) {
            throw new NullPointerException("Argument 'connection' missing");
        }

        Document newDoc = createDocument(keys);
        try {
            List theData = this.archiveManipulater.getFromDatabase(newDoc,
                    connection).getAllResults();
            // The cast requires every result to be an Archive; any other element makes toArray
            // throw ArrayStoreException.
            return (Archive[]) theData.toArray(new Archive[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Gets all the data that the keys produce.
     * 
     * @param keys
     *            the keys for the data.
     * @param connection
     *            the connection to the database.
     * @return the data that the keys produce.
     */
    protected SynchData[] getListData(Set keys, DatabaseConnection connection)
            throws ForecastArchiverException {
        if (keys == null) {
            throw new NullPointerException("Argument 'keys' missing");
        }

        if (connection == null) {
            throw new NullPointerException("Argument 'connection' missing");
        }

        Document newDoc = createDocument(keys);
        try {
            List theData = this.archiveManipulater.getListFromDatabase(newDoc,
                    connection).getAllResults();
            return (Archive[]) theData.toArray(new Archive[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * creates an XML document containing entries for each of keys in the input
     * collection
     * 
     * @param keys
     *            a Collection of String[]'s
     * @return the created document
     */
    private Document createDocument(Collection keys) {
        Document newDoc = this.documentBuilder.newDocument();
        Node root = newDoc.createElement("dataselect");
        newDoc.appendChild(root);

        Element recType = newDoc.createElement("recordtype");
        recType.setAttribute("type", DATABASE_TABLE);
        root.appendChild(recType);

        // Only String[] keys of exactly two elements, [taskRunId, subjectTaskRunId], become
        // primary keys. Null keys and other lengths are skipped silently. A key that is not a
        // String[] throws ClassCastException.
        Object[] objectKeys = keys.toArray();
        for (int i = 0; i < objectKeys.length; i++) {
            String[] stringKeys = (String[]) objectKeys[i];
            Element aPK = newDoc.createElement("primarykey");
            if (stringKeys != null && stringKeys.length == 2) {
                aPK.setAttribute("taskrunid", stringKeys[0]);
                aPK.setAttribute("subjecttaskrunid", stringKeys[1]);
                root.appendChild(aPK);
            }
        }
        return newDoc;
    }

    /**
     * Inserts a set of synchData records into the database.
     * 
     * @param synchData
     *            the synchdata to be inserted.
     * @param connection
     *            the database connection on which to perform the update.
     * @return a list of any problems that may have occurred during the insert
     *         process.
     * @throws ForecastArchiverException
     *             if there are database errors.
     */
    @Override
    public List<ProblemRecord> insertData(SynchData[] synchData,
            DatabaseConnection connection) throws ForecastArchiverException {
        if (synchData == null) {
            throw new NullPointerException("Argument 'synchData' missing");
        }
        if (connection == null) {
            throw new NullPointerException("Argument 'connection' missing");
        }
        List<ProblemRecord> anErrorRecords = new ArrayList<ProblemRecord>();
        List theData = new ArrayList(synchData.length);
        for (int i = 0; i < synchData.length; i++) {
            theData.add(synchData[i]);
        }
        try {
            // Per-record problems are collected in anErrorRecords and returned. Only an
            // MCException aborts the whole call.
            this.archiveManipulater.insertMultiple(theData, connection, false, anErrorRecords, true);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        return anErrorRecords;
    }

    /**
     * Gets the blob stored in the specified entry based on the taskRunId and
     * subjectTaskRunId
     * 
     * @param taskRunId
     *            The taskRunId of the archive blob to be extracted.
     * @param subjectTaskRunId
     *            The subjectTaskRunId of the archive blob to be extracted.
     * @param databaseConnection
     *            The connection to the database
     * @return A byte array containing the blob
     * @throws ForecastArchiverException
     */
    public byte[] getArchiveBlob(String taskRunId, String subjectTaskRunId,
            DatabaseConnection databaseConnection)
            throws ForecastArchiverException {
        if (taskRunId == null) {
            throw new NullPointerException("Argument 'taskRunId' missing");
        }
        if (subjectTaskRunId == null) {
            throw new NullPointerException("Argument 'subjectTaskRunId' missing");
        }
        // extract reads the keys from these fields, so they must be set first.
        this.taskRunId = taskRunId;
        this.subjectTaskRunId = subjectTaskRunId;
        try {
            return extract(databaseConnection);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Sets the blob stored in the specified entry based on the taskRunId and
     * subjectTaskRunId
     * 
     * @param taskRunId
     *            The taskRunId of the archive blob to be set.
     * @param subjectTaskRunId
     *            The subjectTaskRunId of the archive blob to be set.
     * @param archiveData
     *            Binary data of the archive
     * @param databaseConnection
     *            The connection to the database
     * @param name
     *            The subject name
     * @throws ForecastArchiverException
     */
    public void setArchiveBlob(String taskRunId, String subjectTaskRunId,
            byte[] archiveData, DatabaseConnection databaseConnection,
            String name) throws ForecastArchiverException {
        if (taskRunId == null) {
            throw new NullPointerException("Argument 'taskRunId' missing");
        }
        if (subjectTaskRunId == null) {
            throw new NullPointerException("Argument 'subjectTaskRunId' missing");
        }
        if (archiveData == null) {
            throw new NullPointerException("Argument 'archiveData' missing");
        }
        if (databaseConnection == null) {
            throw new NullPointerException("Argument 'databaseConnection' missing");
        }
        this.name = name;
        this.taskRunId = taskRunId;
        this.subjectTaskRunId = subjectTaskRunId;
        this.archiveData = archiveData;
        try {
            insert(databaseConnection);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * gets the blob of the matching row from the database
     * 
     * @param theConn
     *            the connection to the database
     * @return the blob, or an empty array if no row was found.
     */
    private byte[] extract(DatabaseConnection theConn) throws MCException {
        // endTransaction in finally ends the transaction even on an early return or an exception.
        // Nothing is written, so there is no commit.
        theConn.beginTransaction();
        try {
            Object[] anEntry = theConn.executeQueryOneRow(
                    "SELECT blob FROM " + DATABASE_TABLE
                            + " WHERE taskRunId=? AND subjectTaskRunId=? ",
                    new Object[] { this.taskRunId, this.subjectTaskRunId });

            // A missing row and an empty blob both come back as a zero-length array, so callers
            // cannot tell them apart.
            if (anEntry == null) {
                // no problems just return an empty archive.
                return new byte[0];
            }

            // Assumes the driver returns the blob column as byte[]; any other type throws
            // ClassCastException.
            return (byte[]) anEntry[0];
        } finally {

            theConn.endTransaction();

        }
    }

    /**
     * Inserts the record into the Archives table in the database if it is new.
     * An existing record is overwritten when it is older than the new one or
     * when overwriting newer records is enabled.
     * 
     * @param theConn
     *            the connection to the database
     */
    private void insert(DatabaseConnection theConn) throws MCException {
        theConn.beginTransaction();
        try {
            Object[] anEntry = theConn.executeQueryOneRow(
                    "SELECT creationTime FROM " + DATABASE_TABLE
                            + " WHERE taskRunId=? AND subjectTaskRunId=?",
                    new Object[] { this.taskRunId, this.subjectTaskRunId });
            // The parameter order suits both statements. The two key columns come last so the same
            // layout fills the WHERE clause of the UPDATE.
            Object[] params = getParams();
            // insert
            if (anEntry == null) {
                theConn
                        .executeStatement(
                                "INSERT INTO "
                                        + DATABASE_TABLE
                                        + "(subjectName, blob, creationTime, "
                                        + "expiryTime, localAvailableTime,"
                                        + "taskRunId, subjectTaskRunId)"
                                        + " VALUES(?,?,?,?,?,?,?)", params);
            } else {
                // An existing row is replaced only if its creationTime is strictly before now
                // (params[4]) or isOverwriteNewer is set. For example, a row stored one minute ago
                // is updated. A row whose time is equal to or later than the current clock is
                // kept.
                if (((Date) anEntry[0]).before((Date) params[4])
                        || this.isOverwriteNewer) {
                    // update
                    theConn
                            .executeStatement("UPDATE "
                                    + DATABASE_TABLE
                                    + " SET subjectName=?, blob=?, creationTime=?, expiryTime=?,"
                                    + " localAvailableTime=? WHERE taskRunId=? AND subjectTaskRunId=?",
                                    getParams());
                }
            }
            // If either statement throws, commit is skipped; endTransaction still runs in finally.
            theConn.commit();
        } finally {

            theConn.endTransaction();

        }
    }

    /**
     * Constructs the statement parameters based on the information in the fields.
     * 
     * @return the parameters.
     */
    private Object[] getParams() {
        // creationTime and localAvailableTime get the same instant, and expiryTime is always left
        // null. A null name or blob is passed as the DatabaseConnection NULL_ markers rather than
        // as Java null.
        Date creationTime = new Date();
        Object[] params = { name == null?DatabaseConnection.NULL_STRING:name,
                            archiveData == null?DatabaseConnection.NULL_BLOB:archiveData, creationTime,
                DatabaseConnection.NULL_DATE, creationTime,
                this.taskRunId, this.subjectTaskRunId };
        return params;
    }

	/**
	 * The dataIdMap is ignored; records are inserted exactly as given.
	 */
	@Override
	public List<ProblemRecord> insertData(SynchData[] synchData,
			DatabaseConnection connection, DataIdMap dataIdMap)
			throws ForecastArchiverException {
		return insertData(synchData, connection);
	}
}
