package nl.ixvodex.fews.master.data.synchronisation.implementation.core;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.ReplyProcessor;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.common.util.XmlProcessor;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchEvent;
import nl.ixvodex.fews.master.data.synchronisation.api.SynchObserver;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Synchronsiation communication utility class for initiating transfer of a single
 * record type. Subclasses must implement appropriate element generators.
 */
public abstract class SynchProcessor {

    private boolean update;   //true if we are re-sending records that already exist, false if only adding new records
    private final SynchDataManipulater myManipulater;   //Insert/get data for local database
    private final boolean amLobType;  //true if this is a LOB type (will attempt to use list/read to only transfer new records, rather than just write all)
    /**
     * Passed to every insertMultiple call.
     */
    private final boolean amMutable;
    private DataRequestContext myContext;


    /**
     * Instantiates a SynchProcesor with the required manipulater.
     * <br><strong>Note</strong>: <code>setUp</code> must be called before the processor can be used.
     * @param theManipulater - the manipulater to be used for performing local db imports/exports.
     * @param isTaskRunType - whether the record type can be selected by task run id.
     * @throws MCException if the manipulater cannot be queried
     */
    public SynchProcessor(SynchDataManipulater theManipulater, boolean isTaskRunType) throws MCException {
        myManipulater = theManipulater;
        amLobType = myManipulater.isLobtype();
        amTaskRun = isTaskRunType;
        amMutable = theManipulater.isMutable();
        
    }


    /**
     * Performs an incoming synchronisation between the local database and a remote site; will request new data from the remote site and insert it
     * into the local database.
     * Other than as indicated by the input parameters, the synchronisation will be for all records (ie. no primary keys are specified).
     * <p><strong>Note:</strong> <code>setUp</code> must be called before this method.
     * @param theSinceTime - the time after which the records must have become available for synchronisation; if <code>null</code> then no limit is set
     *                      (ie. will return records available since the start of the database).
     * @param theSynchTime - the time before which the records must have been last modified;
     *                       to ensure that the last modification time of the record is less than the last synchronisation time; if <code>null</code> then no limit is set.
     * @param theModifiers - A list of elements which may be modifying the query. Generally used to request matching of the remote service location.
     *                       These are manipulater specific.
     * @param theTaskRunId - a TaskRunId, if necessary; use <code>null</code> if not required.
     * @throws MCException if transfer of remote data fails
     */
    public void doIncoming(final Date theSinceTime, final Date theSynchTime, final Element theModifiers, String theTaskRunId) throws MCException {
        // setUp supplies the requester, context and limits used below.
        if (!amReady) {
            throw new IllegalStateException ("Attempted to use SynchProcessor before running setup");
        }

        //Get selection data
        Document aDoc = getSelectionInitial(theSinceTime, theSynchTime, theModifiers);
        // A subclass hook can switch this processor to update mode. Nothing in this class sets
        // update back to false, and it is also handed to insertMultiple for every later insert.
        if (activateOnDemandBlobDownload(aDoc)) {
            update = true;
        }

        // A task run id is ignored for types that cannot be selected by task run.
        boolean taskRun = amTaskRun && theTaskRunId != null;
        if (taskRun) {
            addTaskRunSpecifier(aDoc, theTaskRunId); //Add task run specifier to search
        }
        // Listing first is only used for LOB types, without a task run, and only when not in
        // update mode. Update mode builds no local list, so there would be nothing to compare
        // with.
        boolean shouldListFirst =  amLobType && !taskRun && !update;

        SynchQuery aQuery = null;
        RecordManager localRecords = null;  //List of records on local database
        // In update mode localRecords stays null and every received record is passed to
        // insertNeeded.
        if (!update) {
            aQuery = myManipulater.getListFromDatabase(aDoc, myContext.getDBConnection());

            try {
                //Add existing records from the database into a list
                localRecords = createLocalRecordList(aQuery);
            } finally {
                if (aQuery != null) {
                    aQuery.close();
                }
            }
        }

        //Establish transfer method
        if (shouldListFirst) {
            getListAndInsert(aDoc, localRecords);
        } else {
            // Local records, when present, filter each reply so only new or newer records are
            // inserted.
            getAndInsert(aDoc, 0, -1, localRecords);
        }
    }

    /**
     * Create a list of records already available in the local database.
     * If the number of records is larger than the maximum number that can be held (<code>myMaxListSize</code>) then a less accurate result
     * will be received (ie. all records are not in the list).
     * @param aQuery the query containing the retrieved data; note that this method will close the query.
     * @return the list of records
     * @throws MCException if retrieve of local database records fails
     */
    private RecordManager createLocalRecordList(final SynchQuery aQuery) throws MCException {
        RecordManager localRecords = null;
        try {
            localRecords = new RecordManager();
            // At most myMaxListSize local records are read. Any still left mean later records are
            // treated as absent locally and may be fetched again; only a warning is reported.
            localRecords.add(aQuery.getNextResults(myMaxListSize, 0));
            if (aQuery.hasResults()) {
                reportEvent(SynchEventImpl.createMiscEvent(20000, myManipulater.getRecordType(), "List of local records is too large to maintain  (" + aQuery.estimateLength() + "). Synchronisation will proceed but some " + myManipulater.getRecordType() + " records may be retransferred."));
            }
        } finally {
            aQuery.close();
        }
        return localRecords;
    }

    /**
     * Asks the remote site for the full list of records that are not already available in the local database (<code>theLocalRecords</code>)
     * and then requests the entire updated records.
     * <br>If <code>theLocalRecords</code> is <code>null</code> or empty, it simply performs a read of all selected records.
     * <p>Assumes that <code>theSearch</code> has been filled with the requested records selection, but not with a local pk list.
     * @param theSearch - the selection for the records
     * @param theLocalRecords -  the local records to be used to minimize the remote records to be requested.
     * @throws MCException
     */
    private void getListAndInsert(final Document theSearch, final RecordManager theLocalRecords) throws MCException {
        // With no local records there is nothing to compare, so the whole selection is read with a
        // single Read.
        if (theLocalRecords == null || theLocalRecords.size() == 0) {
            getAndInsert(theSearch, 0, -1,null);
            return; //can't perform list comparisons
        }
        Msg aListMsg = myRequester.createMsg();
        aListMsg.addXMLField(theSearch, myXmlProcessor);
        aListMsg.setMessageName("Synch", "List");
        aListMsg.setStringProperty("MessageRecordType", myManipulater.getRecordType());

        final RecordManager localRecords = theLocalRecords;
        // Single element arrays let the anonymous handler change state that this method reads
        // after sendAndProcessReply returns.
        final boolean[] processedOk = {true};  //need a flag to flag errors before removing reference  (leave reference in to make a "standard")
        final Msg[] problemMessage = {null}; //The message received if the result is not ok
        final int[] numDone = {0}; // number of new records found remotely at this point.
        final int[] remoteRecordCount = {-1}; //The number of remote records (returned only if the message property is set )
        final List requiredRecords = new ArrayList(); 

        ReplyProcessor aRecordReader = new ReplyProcessor() {
            public void handleReply(final Msg theMessage) throws MCException {
                if (theMessage != null && theMessage.isOK()) {
                    // Taken from the first successful reply that carries NumberRecords; -1 means
                    // the total is unknown.
                    if (remoteRecordCount[0] == -1 && theMessage.getProperties().contains("NumberRecords")) {
                        remoteRecordCount[0] = theMessage.getIntProperty("NumberRecords");
                    }
                    final RecordManager aManager = new RecordManager(myManipulater.getFromMsg(theMessage, getSchema(), myXmlProcessor));  //This is quick as no further processing is done
                    final int soFar = requiredRecords.size();
                    RecordManager.getNewerCollection(requiredRecords, localRecords, aManager);
                    // Records in this reply that were not added to requiredRecords, because the
                    // local copy is present and not older. They still count as done for progress:
                    // a reply of 50 that grows requiredRecords from 10 to 40 adds 30 and rejects
                    // 20, so numDone grows by 20.
                    final int rejectedNumber = aManager.size() - (requiredRecords.size() - soFar);
                    numDone[0] += rejectedNumber;
                    // Once a block is full it is read and inserted at once, from inside the List
                    // reply handler, so only about one message worth of keys is held at a time.
                    // numDone then covers both rejected and fetched records, which is the offset
                    // for the next block's progress.
                    if (requiredRecords.size() >= myMaxRecordsMessage) {
                        // Null local records, because requiredRecords is already filtered; every
                        // record this Read returns is inserted.
                        getAndInsert(getSelectionPKs(requiredRecords), numDone[0], remoteRecordCount[0], null);
                        numDone[0] += requiredRecords.size();
                        requiredRecords.clear();
                    }
                } else {
                    processedOk[0] = false;
                    problemMessage[0] = theMessage;
                }
            }
        };
        myRequester.sendAndProcessReply(aListMsg, aRecordReader);

        //Request the remaining records that did not yet fill a complete block
        if (requiredRecords.size() > 0) {
            getAndInsert(getSelectionPKs(requiredRecords), numDone[0], remoteRecordCount[0], null);
        }

        // Checked only after the remaining block has been fetched, so a List that failed partway
        // still reads and inserts the keys gathered before the failure. An interrupted requester
        // only reports an event here and does not throw.
        checkProcessedReply(processedOk, problemMessage, myRequester.isInterrupted());
    }

    /**
     * Performs an outgoing synchronisation between the local database and a remote site; will read data from the local database and write it
     * to the remote site.
     * Other than as indicated by the input parameters, the synchronisation will be for all records (ie. no primary keys are specified).
     * <br>This method assumes that <code>setUp</code> has been called to perform the initial setting of required parameters
     * @param theSinceTime - the time after which the records must have become available for synchronisation; if <code>null</code> then no limit is set
     *                      (ie. will return records available since the start of the database).
     * @param theSynchTime - the time before which the records must have been last modified;
     *                       to ensure that the last modification time of the record is less than the last synchronisation time; if <code>null</code> then no limit is set.
     * @param theModifiers - A list of elements which may be modifying the query. Generally used to request matching of the remote service location.
     *                       These are manipulater specific.
     * @param theTaskRunId - a TaskRunId, if necessary; use <code>null</code> if not required.
      * @throws MCException if transfer of remote data fails
     */
    public void doOutgoing (final Date theSinceTime, final Date theSynchTime, final Element theModifiers, String theTaskRunId) throws MCException {
        if (!amReady) {
            throw new IllegalStateException ("Attempted to use SynchProcessor before running setup");
        }

        //Get selection data
        Document aSelection = getSelectionInitial(theSinceTime, theSynchTime, theModifiers);

        boolean taskRun = amTaskRun &&  theTaskRunId != null;
        if (taskRun) {
            addTaskRunSpecifier (aSelection, theTaskRunId);
        }

        //Start a database transaction for reading the records to be sent.
        myContext.getDBConnection().beginTransaction();
        SynchQuery theObjects = null;
        try {
            theObjects = myManipulater.getFromDatabase(aSelection, myContext.getDBConnection());
            //Establish transfer method
            boolean shouldListFirst = amLobType && !taskRun; //Has to be a regular one to check...or else will send this down, then get back all...
            RecordManager aRemoteManager = null;
            if (shouldListFirst) {
                aRemoteManager = getRemoteListRecords(aSelection);
            }
            writeToRemote(aRemoteManager, theObjects);
        } finally {
            if (theObjects != null) {
                theObjects.close ();
            }
            myContext.getDBConnection().endTransaction();
        }
    }

    /**
     * Send records to the remote site.
     * @param theRemoteRecords the list of remote records. If this is null, it is assumed that all local records are to be sent; otherwise only newer records or new records are sent.
     * @param theRecords the record to be sent.
     * @throws MCException
     */
    private void writeToRemote(final RecordManager theRemoteRecords, final SynchQuery theRecords) throws MCException {
        final boolean sendAll = theRemoteRecords == null;

        List sendingNow = new ArrayList();
        int recordCounter;
        int sizeCounter;
        int sentSoFar = 0;
        int processedSoFar = 0;
        // May be -1, which the progress text shows as unknown.
        int totalToSend = theRecords.estimateLength(); //This could be incredibly slow if the result set is large and no limits are used (for some types of databases)

        //Clear blocks as there is a lobs size limit or a number limit (and there is still something to transfer)
        while (theRecords.hasResults()) {
            recordCounter = 0;
            sizeCounter = 0;
            sendingNow.clear();
            // The limits are checked before a record is added, so a block can pass myMaxLobsSize
            // by the last record's lob size (limit 1000, lobs 600 then 700 gives a 1300 block).
            // Records skipped as not newer count towards neither limit, and if every remaining
            // record is skipped, sendingNow stays empty and an empty Write is still sent.
            while (sizeCounter < myMaxLobsSize && recordCounter < myMaxRecordsMessage && theRecords.hasResults()) {
                // Records are taken one at a time so each block can stop as soon as either limit
                // is reached.
                SynchData aRecord = (SynchData) theRecords.getNextResults(1,0).get(0);
                processedSoFar++;
                RecordPrimaryKey aPrimaryKey = new RecordPrimaryKey(aRecord.getPrimaryKey());
                if (sendAll || theRemoteRecords.isNewOrNewer(aPrimaryKey, aRecord.getLastModification())) {
                    recordCounter++;
                    sizeCounter += aRecord.getLobSize();
                    sendingNow.add(aRecord);
                }
            }
            //Send this chunk
            Msg aMsg = myRequester.createMsg();
            aMsg.setMessageName("Synch", "Write");
            aMsg.setStringProperty("MessageRecordType", myManipulater.getRecordType());
            myManipulater.fillCompleteMessage(sendingNow, aMsg, myXmlProcessor);  //this should fill the entire message in one go.
            sentSoFar += sendingNow.size();
            IncomingReply aReply = myRequester.sendAndGetReply (aMsg);
            // A failed Write is reported but does not throw; the loop goes on with the next block,
            // and sentSoFar already includes the failed block.
            if (!aReply.isOK()) {
                reportEvent(SynchEventImpl.createMiscEvent(30000, myManipulater.getRecordType(), "Failed to export records of type: " + myManipulater.getRecordType() + " to remote database." + " Message is: " + aReply.getError()));
                Msg replyMessage = aReply.getMessage();
                // The failed list is read only when the reply says it has one, and the object
                // field is then taken to be a List.
                if (replyMessage != null && replyMessage.getProperties().contains("HasFailedList") && replyMessage.getBooleanProperty("HasFailedList")) {
                    Iterator iter = ((List) replyMessage.getObjectField()).iterator();
                    while (iter.hasNext()) {
                        reportEvent(SynchEventImpl.createMiscEvent(30000, myManipulater.getRecordType(), myManipulater.getRecordType() + ": failed to insert record: "  + iter.next()));
                    }
                }
            }

            // totalToSend counts every selected local record, including those skipped as not
            // newer, so sentSoFar can end below it; -1 is shown as unknown.
            reportEvent(SynchEventImpl.createProgressEvent(sentSoFar, totalToSend, myManipulater.getRecordType(), myManipulater.getRecordType() + " processed " + processedSoFar + " records (Sent " + sentSoFar + ") of " + (totalToSend == -1? "(unknown) records." : "" + totalToSend + " records.")));
        }
    }

    /**
     * Generates a list of the pk's and lmt's of all the remote records matching the given search element.
     * @param theSearch - the selection used to determine which records to match.
     * @return the list of remote records matching the given search element
     * @throws MCException
     */
    private RecordManager getRemoteListRecords(final Document theSearch) throws MCException {
        Msg aListMsg = myRequester.createMsg();
        aListMsg.addXMLField(theSearch, myXmlProcessor);
        aListMsg.setMessageName("Synch", "List");
        aListMsg.setStringProperty("MessageRecordType", myManipulater.getRecordType());

        final boolean[] processedOk = {true};  //need a flag to flag errors before removing reference  (leave reference in to make a "standard")
        final Msg[] problemMessage = {null}; //The message received if the result is not ok
        final RecordManager aManager = new RecordManager();

        ReplyProcessor aRecordReader = new ReplyProcessor() {
            private boolean amIgnoringSomeList = false; //To give a warning only
            public void handleReply(final Msg theMessage) throws MCException {
                if (theMessage != null && theMessage.isOK()) {
                    // The cap is checked before a whole reply is added, so the list can exceed
                    // myMaxListSize by one reply's records. Remote records past the cap are
                    // treated as missing remotely and are resent; the warning is given only once
                    // per list.
                    if (aManager.size() < myMaxListSize) {
                        aManager.add(myManipulater.getFromMsg(theMessage, getSchema(), myXmlProcessor));
                    } else if (!amIgnoringSomeList) {
                        amIgnoringSomeList = true;
                        reportEvent(SynchEventImpl.createMiscEvent(20000, myManipulater.getRecordType(), "Remote database list of records too large to maintain. Synchronisation will proceed but some " + myManipulater.getRecordType() + " records may be resent." ));
                    }
                } else {
                    processedOk[0] = false;
                    problemMessage[0] = theMessage;
                }
            }
        };
        myRequester.sendAndProcessReply(aListMsg, aRecordReader);
        checkProcessedReply(processedOk, problemMessage, myRequester.isInterrupted());
        return aManager;
    }

    /**
     * Asks the remote site for all the records that are not already available in the local database
     * <br>If <code>theLocalRecords</code> is <code>null</code>, all received records are inserted.
     * <p>Assumes that <code>theSearch</code> has been filled with the requested records selection.
     * @param theSearch - the selection for the records
     * @param numberDone - the number of the records to be requested that have already been retrieved.
     * @param expectedNumber - the number of remote records expected (set to -1 if not available); this is used for progress purposes
     * @param theLocalRecords - the local records to be used to minimize the remote records to be inserted.
     * @throws MCException If the remote data cannot be obtained, or local database inserts fail
     */
    private void getAndInsert (final Document theSearch, int numberDone, int expectedNumber, final RecordManager theLocalRecords) throws MCException {
        final int expected = expectedNumber;
        final int done = numberDone;
        Msg aListMsg = myRequester.createMsg();
        aListMsg.addXMLField(theSearch, myXmlProcessor);
        aListMsg.setMessageName("Synch", "Read");
        aListMsg.setStringProperty("MessageRecordType", myManipulater.getRecordType());

        final boolean[] processedOk = {true};  //need a flag to flag errors before removing reference  (leave reference in to make a "standard")
        final Msg[] problemMessage = {null}; //The message received if the result is not ok
        final RecordManager localRecords = theLocalRecords;
        ReplyProcessor anActioner = new ReplyProcessor() {
            private int myProcessedCount = 0; //Count of the total number of items processed
            public void handleReply(final Msg theMessage) throws MCException {
                if (theMessage != null && theMessage.isOK()) {
                    int numberExpected = expected;
                    // When no total was passed in, each reply is checked again for NumberRecords;
                    // the value found is not kept for later replies.
                    if (expected == -1 && theMessage.getProperties().contains("NumberRecords")) {
                        numberExpected = theMessage.getIntProperty("NumberRecords");
                    }
                    final List<SynchData> theData = myManipulater.getFromMsg(theMessage, getSchema(), myXmlProcessor);
                    Set<RecordPrimaryKey> primaryKeys = null;
                    // With local records, only keys that are new or newer than the local copy are
                    // inserted. With null, primaryKeys stays null and insertNeeded inserts every
                    // record of the reply.
                    if (localRecords != null) {
                        primaryKeys = new TreeSet<RecordPrimaryKey>();
                        RecordManager.getNewerCollection(primaryKeys, localRecords, new RecordManager(theData));
                    }
                    insertNeeded(primaryKeys, theData);
                    // Counts every received record, including those filtered out above, so
                    // progress reaches the total even when few records are inserted.
                    myProcessedCount += theData.size();
                    reportEvent(SynchEventImpl.createProgressEvent(myProcessedCount + done, numberExpected, myManipulater.getRecordType(), "Inserted " + (myProcessedCount + done) + (numberExpected == -1? " of (unknown) records." : " of " + numberExpected + " records.")));
                } else {
                    processedOk[0] = false;
                    problemMessage[0] = theMessage;
                    reportEvent(SynchEventImpl.createMiscEvent(30000, myManipulater.getRecordType(),  "Error obtaining remote data: " + myManipulater.getRecordType()));
                }
            }
        };
        myRequester.sendAndProcessReply(aListMsg, anActioner);
        checkProcessedReply(processedOk, problemMessage, myRequester.isInterrupted());
    }


    /**
     * Sets all the required parameters for the processor
     * @param theRequester  - the MsgRequester to be used for sending messages remotely.
     * @param theContext - the DataRequestContext to be used for obtaining local data and property details.
     * @param theMessageSchema - the URL of the synchronisation message schema.
     * @param theObservers - the synch observers which will be notified of each stage of the data synchronisation.
     * @throws MCException If the context fails to supply the required information.
     */
     protected void setUp(final MsgRequester theRequester, final DataRequestContext theContext, final URL theMessageSchema, final Set theObservers) throws MCException {
        myRequester = theRequester;
        myContext = theContext;
        mySchema = theMessageSchema;
        // The limits are parsed as integers; a value that is not numeric makes Integer.valueOf
        // throw NumberFormatException, and amReady then stays false.
        myMaxRecordsMessage = Integer.valueOf(myContext.getProperty(PROP_MAX_RECORDS)).intValue();
        myMaxLobsSize = Integer.valueOf(theContext.getProperty(PROP_MAX_SIZE)).intValue();
        myMaxListSize = Integer.valueOf(theContext.getProperty(PROP_MAX_COMPARE_LISTS)).intValue();
        myObservers = theObservers;
        myXmlProcessor = theContext.getXmlProcessor();
        // Set last so the processor counts as ready only once every setting has been read.
        amReady = true;
    }


    public String getRecordType() {
         return myManipulater.getRecordType();
    }

    /**
     * The processor id is the record type, so processors of the same record type share an id.
     */
    public String getProcessorId() {
         return myManipulater.getRecordType();
    }

    public boolean isTaskRunType() {
        return amTaskRun;
    }



    ///////////////////////// Private methods //////////////////////////

    /**
     * Generates a blank XML document.
     * @return a blank document (to be filled) if there are no configuration errors.
     * @throws MCException If a new document cannot be generated.
     */
    private Document getBlankDocument() throws MCException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new MCUnavailableException("Error getting new XML document", e);
        }
    }

    /**
     * The record context being used for obtaining local database data, logging and obtaining property information
     * @return the context
     */
     protected DataRequestContext getContext() {
         return myContext;
    }

    /**
     * Opens and returns the synchronisation message schema.
     * @return the schema
     * @throws MCException If the schema cannot be opened.
     */
     protected InputStream getSchema() throws MCException {
        try {
            // Each call opens a new stream on the schema, and it is called once per reply.
            return mySchema.openStream();
        } catch (IOException e) {
            throw new MCUnavailableException ("Unable to open synchronisation schema", e);
        }
    }


    /**
     * Attempts to insert a collection of objects into the database using manipulater delegate methods.
     * This method reports all insert failures to the observers.
     * @param thePrimaryKeys - only those objects whose <code>RecordPrimaryKey</code> is in this set will be inserted.
     * Set this to <code>null</code> to proceed with all objects in <code>theObjects</code>
     * @param theObjects - the collection of objects to be considered for insert.
     * @throws MCException If a failure of manipulater methods occurs.
     */
    private void insertNeeded(final Set thePrimaryKeys, final List theObjects) throws MCException {
        final List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
        // Insert failures do not throw here; they are gathered in problemRecords and each one is
        // reported to the observers afterwards.
        if (thePrimaryKeys == null) {
            myManipulater.insertMultiple(theObjects, getContext().getDBConnection() ,update, problemRecords, amMutable);
        } else {
            List elementsToInsert = new ArrayList();
            Iterator iter = theObjects.iterator();
            while (iter.hasNext()) {
                SynchData aRecord = (SynchData) iter.next();
                RecordPrimaryKey aPrimaryKey = new RecordPrimaryKey (aRecord.getPrimaryKey());
                if (thePrimaryKeys.contains(aPrimaryKey)) {
                    elementsToInsert.add(aRecord);
                }
            }
            myManipulater.insertMultiple(elementsToInsert, getContext().getDBConnection(), update, problemRecords, amMutable);
        }
        Iterator<ProblemRecord> iter = problemRecords.iterator();
        while (iter.hasNext()) {
            reportEvent(SynchEventImpl.createMiscEvent(30000, myManipulater.getRecordType(),  "Failed to insert " + myManipulater.getRecordType() + " record: " + iter.next().toString()));
        }
    }

    /**
     * Generates a document with the default selection query (for the associated system) filled in. This may need to be completed if different records are needed.
     * @param theSinceTime - the minimum date after which the records were available on the local database
     * @param theSynchTime - the date before which the records must be modified
     * @param theModifiers - A list of elements which may be modifying the query. Generally used to request matching of the remote service location.
     *                       These are manipulater specific.
     * @return the filled document to be added to a message body
     * @throws MCException If the Document creation fails.
     */
    private Document getSelectionInitial (final Date theSinceTime, final Date theSynchTime, final Element theModifiers) throws MCException {
        Document aDoc = getBlankDocument();
        Element aRoot = aDoc.createElement(myManipulater.getSearchElementName());

        //Create the recordType
        Element aRecType = aDoc.createElement("recordtype");
        aRecType.setAttribute("type", myManipulater.getRecordType());
        aRoot.appendChild(aRecType);
        if (theSinceTime != null) {
            Element aModAfter = aDoc.createElement("availableafter");
            aModAfter.setAttribute("date", StringUtils.formatTime(theSinceTime));
            aRoot.appendChild(aModAfter);
        }
        if (theSynchTime != null) {
            Element aModBefore = aDoc.createElement("beforetime");
            aModBefore.setAttribute("date", StringUtils.formatTime(theSynchTime));
            aRoot.appendChild(aModBefore);
        }
        //Copy the supplied modifiers into the search
        addModifiers(aRoot, theModifiers);
        //Allow subclass to filter data
        addAdditionalFilters (aRoot);
        // The root must be attached before the method returns, since addTaskRunSpecifier and
        // getSelectionPKs reach it through getDocumentElement.
        aDoc.appendChild(aRoot);
        return aDoc;
    }

    /**
     * Adds an element of the form
     * <pre>&lt;taskrunid taskrunid="theTaskRunId"/&gt;</pre>
     */
     private void addTaskRunSpecifier (final Document theSearch, final String theTaskRunId) throws MCException {
        // Callers check amTaskRun before calling, so this throws only if that check is bypassed.
        if (!isTaskRunType()) {
            throw new IllegalStateException ("Attempted to add taskrunid specifier to an invalid record type: " + myManipulater.getRecordType());
        }
        Element aTrid = theSearch.createElement("taskrunid");
        aTrid.setAttribute("taskrunid", theTaskRunId);
        theSearch.getDocumentElement().appendChild (aTrid);
    }

    /**
     * Creates a selection document containing the primary keys provided.
     * @param thePrimaryKeys - the list of primary keys required (a List of <code>RecordPrimaryKey</code> objects).
     * @throws MCException thrown if document generation fails.
     */
    private Document getSelectionPKs(final List thePrimaryKeys) throws MCException {
        // A key selection carries no time limits or modifiers, but addAdditionalFilters still
        // applies to it.
        Document aDoc = getSelectionInitial (null, null, null);
        Node rootSearch = aDoc.getDocumentElement();
        Iterator iter = thePrimaryKeys.iterator();
        while (iter.hasNext()) {
            RecordPrimaryKey aPrimaryKey = (RecordPrimaryKey) iter.next();
            rootSearch.appendChild(getPKElement(aDoc, aPrimaryKey));
        }
        return aDoc;
    }

    /**
     * Returns a selection element for the given primary key.
     * @param doc - the document in which the element is created.
     * @param theRecord - the primary key for which a PK element is to be created. 
     */
    abstract protected Element getPKElement (Document doc, RecordPrimaryKey theRecord) throws MCException;
    

    /**
     * Only element children and their attributes are copied; text and nested children are dropped.
     * New elements are created in the search document because a DOM node from another document
     * cannot be appended directly.
     */
    private final void addModifiers (final Element theSearchRoot, final Element theModifiers) throws MCException {
        if (theModifiers != null) {
            Document doc = theSearchRoot.getOwnerDocument();
            NodeList aList = theModifiers.getChildNodes();
            for (int i = 0; i < aList.getLength(); i++) {
                Node aNode = aList.item(i);
                if (aNode instanceof Element) {
                    Element newElement = doc.createElement(aNode.getNodeName());
                    NamedNodeMap map = aNode.getAttributes();
                    for (int j = 0; j < map.getLength(); j++) {
                        Node node = map.item(j);
                        newElement.setAttribute(node.getNodeName(), node.getNodeValue());
                    }
                    theSearchRoot.appendChild(newElement);
                }
            }
        }
    }

    /**
     * Appends any subtype specific selection elements to the selection.
     * By default, it does nothing. It should be overridden for any subtype requiring special treatment.
     * @param theSearchElement - the search element to be appended to.
     */
     protected void addAdditionalFilters (final Element theSearchElement) throws MCException {
        //nothing by default...
    }

    /**
     * Returning true makes doIncoming skip the local list and insert in update mode.
     */
    protected boolean activateOnDemandBlobDownload(final Document doc) throws MCException {
        return false;
    }
    
     /**
     * Check that the reply was processed ok; reports an interruption, or throws if the reply failed.
     * @param theProcessorOK - boolean value to retrieve state of ReplyProcessor
     * @param theProblemMsg - the message received if the result was not ok
     * @param interrupted - whether the requester was interrupted
     * @throws MCException if reply failed.
     */
    private void checkProcessedReply(boolean[] theProcessorOK, Msg[] theProblemMsg, boolean interrupted) throws MCException {
        // An interruption is reported as an event and returns without throwing, even when the
        // handler also recorded a failure.
        if (interrupted) {
            reportEvent(SynchEventImpl.createMiscEvent(30000, myManipulater.getRecordType(), "Error obtaining remote data: Synchronisation interrupted."));
            return;
        }

        if (!theProcessorOK[0]) {
            String errorMessage;
            // A null problem message means the handler was called with no reply.
            if (theProblemMsg[0] == null) {
                errorMessage =  "No reply received";
            } else  {
                errorMessage = theProblemMsg[0].getErrorText();
            }
            throw new MCUnavailableException("Obtaining of remote data failed. Message: "  + errorMessage);
        }
    }


    /**
     * Notifies all the attached SynchObservers of the supplied event.
     * @param theEvent - the SynchEvent to send.
     */
    private void reportEvent(final SynchEvent theEvent) {
        Iterator iter = myObservers.iterator();
        while (iter.hasNext()) {
            ((SynchObserver)iter.next()).notifyEvent(theEvent);
        }
    }

    private MsgRequester myRequester = null;
    private URL mySchema;
    private boolean amReady = false;
    private final boolean amTaskRun;
    private int myMaxRecordsMessage;
    private int myMaxLobsSize;
    private int myMaxListSize;
    private Set myObservers;
    private XmlProcessor myXmlProcessor;

    //Maximum number of records in a block sent using a message.
    private static final String PROP_MAX_RECORDS = "synchronisation.messaging.maxrecords";
    //Maximum total size of the lob data in a block sent using a message.
    private static final String PROP_MAX_SIZE = "synchronisation.messaging.maxlobdata";
    //Maximum number of records held in a list used for comparing local and remote records.
    private static final String PROP_MAX_COMPARE_LISTS = "synchronisation.processor.maxlistsize";

}
