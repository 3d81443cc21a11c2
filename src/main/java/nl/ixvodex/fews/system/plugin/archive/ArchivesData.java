package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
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
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * Implementation of the ArchiveData interface to handle the synchronization of
 * configuration archives information.
 * The archived configuration information sourced from a configuration blob data
 * that is exported or imported.
 */

public class ArchivesData implements ArchiveData {

    private DocumentBuilder dodumentBuilder;

    private static final String DATABASE_TABLE = "Archives";

    private String taskRunId = null;
    private String name = null;
    private String subjectTaskRunId = null;
    private byte[] archiveData = null;
    private boolean isOverwriteNewer = false;
    private ArchiveManipulater archiveManipulater;

    /* Constructor */
    public ArchivesData() throws ForecastArchiverException {
        try {
            // This builder is reused by createDocument for every query document this instance
            // builds.
            dodumentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            archiveManipulater = new ArchiveManipulater();
        } catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /*
     * Retrieve the set of Archived Runs for the set of primary keys specified.
     * The Set of keys is a Set of 2 String arrays with taskRunId as first
     * element and subjectTaskId as the second element of the array.
     * This Method forms an xml document that is passed in order to query all
     * specified archives from the database,including the blob, that are in the
     * set of keys.
     */
    public SynchData[] getData(Set keys, DatabaseConnection connection) throws ForecastArchiverException {
        // Validate parameters
        if (keys == null)
            throw new NullPointerException("Argument 'keys' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");

        // Create the document to send to the xmldatabasemanipulator
        Document newDoc = createDocument(keys);

        // Get the data from the database
        try {
            List theData = archiveManipulater.getFromDatabase(newDoc, connection).getAllResults();
            // The results are copied into an Archive array, so every record the manipulater
            // returns must be an Archive.
            return (SynchData[]) (Object) (Archive[]) theData.toArray(new Archive[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    // Get the archive list information
    protected SynchData[] getListData(Set keys, DatabaseConnection connection) throws ForecastArchiverException {
        // Validate parameters
        if (keys == null)
            throw new NullPointerException("Argument 'keys' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");

        // Create the document to send to the xmldatabasemanipulator
        Document newDoc = createDocument(keys);

        // Get the data from the database
        try {
            // Same as getData but through getListFromDatabase; the results must again all be
            // Archive records.
            List theData = archiveManipulater.getListFromDatabase(newDoc, connection).getAllResults();
            return (SynchData[]) (Object) (Archive[]) theData.toArray(new Archive[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /*
     * Create the document for query
     */
    private Document createDocument(Set keys) {
        // Create an empty document
        Document newDoc = dodumentBuilder.newDocument();

        // Create the Root Node
        Node root = newDoc.createElement("dataselect");
        // The result looks like <dataselect><recordtype type="Archives"/><primarykey taskrunid="a"
        // subjecttaskrunid="b"/>...</dataselect>, with one primarykey per valid key.
        newDoc.appendChild(root);

        // Create the record Type
        Element recType = newDoc.createElement("recordtype");
        recType.setAttribute("type", DATABASE_TABLE);
        root.appendChild(recType);

        // Create the primary keys
        Object[] objectKeys = keys.toArray();
        for (int i = 0; i < objectKeys.length; i++) {
            // Every element of the set must be a String[]; any other type throws
            // ClassCastException.
            String[] stringKeys = (String[]) objectKeys[i];
            Element aPK = newDoc.createElement("primarykey");
            // Null keys and arrays whose length is not 2 are skipped silently, so an empty or
            // all-invalid set gives a query with no primary keys.
            if (stringKeys != null && stringKeys.length == 2) {
                aPK.setAttribute("taskrunid", stringKeys[0]);
                aPK.setAttribute("subjecttaskrunid", stringKeys[1]);
                // Add the new key to the query
                root.appendChild(aPK);
            }
        }
        return newDoc;
    }

    /*
     * This Method inserts new records in the Archives Table.
     * Archives are synchronized between the FS and the MC and so should never
     * be updated unless they are the same record in which case it does not
     * matter
     */
    public List insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
        // Validate parameters
        if (synchData == null)
            throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");

        // This list is handed to insertMultiple to collect problem records and is returned as is.
        List problemRecords = new ArrayList();

        // Convert the SynchData array to a List
        List theData = new ArrayList(synchData.length);
        for (int i = 0; i < synchData.length; i++) {
            theData.add(synchData[i]);
        }

        // Insert the data into the database
        try {
            archiveManipulater.insertMultiple(theData, connection, false, problemRecords, true);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        return problemRecords;
    }

    /*
     * Get the zipped archives
     */
    public byte[] getArchiveBlob(String taskRunId, String subjectTaskRunId, DatabaseConnection databaseConnection)
            throws ForecastArchiverException {
        // Validate Parameters
        if (taskRunId == null)
            throw new NullPointerException("Argument 'taskRunId' missing");
        if (subjectTaskRunId == null)
            throw new NullPointerException("Argument 'subjectTaskRunId' missing");

        // Set globals
        this.taskRunId = taskRunId;
        this.subjectTaskRunId = subjectTaskRunId;

        // extract reads both keys from the fields set above, so they must be assigned before the
        // call. They keep their values afterwards.
        try {
            return this.extract(databaseConnection);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /*
     * Set the zipped archive data into the database
     */
    public void setArchiveBlob(String taskRunId, String subjectTaskRunId, byte[] archiveData,
            DatabaseConnection databaseConnection, String name) throws ForecastArchiverException {
        // Validate Parameters
        if (taskRunId == null)
            throw new NullPointerException("Argument 'taskRunId' missing");
        if (subjectTaskRunId == null)
            throw new NullPointerException("Argument 'subjectTaskRunId' missing");
        if (archiveData == null)
            throw new NullPointerException("Argument 'archiveData' missing");
        if (databaseConnection == null)
            throw new NullPointerException("Argument 'databaseConnection' missing");

        // Set globals
        this.name = name;
        this.taskRunId = taskRunId;
        this.subjectTaskRunId = subjectTaskRunId;
        this.archiveData = archiveData;

        try {
            // insert reads name, both keys and archiveData from the fields set above. A null name
            // is written as NULL_STRING by getParams.
            this.insert(databaseConnection);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /*
     * Method to get the blob data from the database; an empty array if no record exists
     */
    private byte[] extract(DatabaseConnection theConn) throws MCException {
        // The read runs inside a transaction; endTransaction runs even if the query throws.
        theConn.beginTransaction();
        try {
            Object[] anEntry = theConn.executeQueryOneRow("SELECT blob FROM Archives WHERE taskRunId=? AND subjectTaskRunId=? ",
                    new Object[] { taskRunId, subjectTaskRunId });
            return anEntry == null ? new byte[0] : (byte[]) anEntry[0];
        } finally {
            theConn.endTransaction();
        }
    }

    /*
     * Insert method to be used when inserting and updating the blob data into
     * the database
     */
    private void insert(DatabaseConnection theConn) throws MCException {
        // One transaction covers both the existence check and the write. commit is reached only
        // when both succeed, and endTransaction runs in every case.
        theConn.beginTransaction();
        try {
            // get the creation time of an existing record, if any
            Object[] anEntry = theConn.executeQueryOneRow("SELECT creationTime FROM Archives WHERE taskRunId=? AND subjectTaskRunId=?",
                    new Object[] { taskRunId, subjectTaskRunId });

            // Set parameter 
            Object[] params = getParams();

            // Insert the blob data into the database
            if (anEntry == null) {
                // getParams returns name, blob, creationTime, expiryTime, localAvailableTime,
                // taskRunId, subjectTaskRunId. That order must match the placeholders of this
                // INSERT and of the UPDATE below.
                theConn.executeStatement("INSERT INTO Archives(subjectName, blob, creationTime, expiryTime, localAvailableTime,"
                        + "taskRunId, subjectTaskRunId) VALUES(?,?,?,?,?,?,?)", params);
            }
            else {
                // An existing row is replaced only when its creationTime is before the new
                // localAvailableTime (params[4]) or isOverwriteNewer is set. Otherwise nothing is
                // written, but the commit still runs.
                if (((java.util.Date) anEntry[0]).before((java.util.Date) params[4]) || isOverwriteNewer) {
                    // getParams is called again, so the stored timestamps are taken a moment after
                    // the one compared above.
                    theConn.executeStatement("UPDATE Archives SET subjectName=?, blob=?, creationTime=?, expiryTime=?, localAvailableTime=? "
                            + "WHERE taskRunId=? AND subjectTaskRunId=?", getParams());
                }
            }
            theConn.commit();
        } finally {
            theConn.endTransaction();
        }
    }

    /*
     * Setup an array of parameters to be used in a JDBC query statement
     */
    private Object[] getParams() {
        // One timestamp serves as both creationTime and localAvailableTime; expiryTime is always
        // NULL_DATE.
        Date creationTime = new Date();
        // A null name or blob becomes the DatabaseConnection NULL marker instead of a plain null.
        Object[] params = new Object[] {
                name == null ? DatabaseConnection.NULL_STRING : name,
                archiveData == null ? DatabaseConnection.NULL_BLOB : archiveData,
                creationTime,
                DatabaseConnection.NULL_DATE,
                creationTime,
                taskRunId, subjectTaskRunId };
        return params;
    }

    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap)
            throws ForecastArchiverException {
        // The id map is not used; the records are inserted exactly as given.
        return insertData(synchData, connection);
    }

}
