package nl.ixvodex.fews.master.data.synchmsghandling;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.common.util.XmlProcessor;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

/**
 * This is the abstract base class for all "Synchronise" controllers and indicates the basic common methods.
 *
 */
public abstract class DataSynchroniser
{
    private static final String PROP_SYNCH_SCHEMA = "synchronisation.schema.location";
    private static final String PROP_MAX_RECORDS = "synchronisation.messaging.maxrecords";
    private static final String PROP_MAX_SIZE = "synchronisation.messaging.maxlobdata";

    protected final DataRequestContext myContext;
    /**
     * Record type to manipulater; one entry per record type, and the last addManipulater call for
     * a type wins.
     */
    private Map myManipulaters;
    private final URL mySchema;
    private final int myMaxRecordsMessage;
    private final XmlProcessor myXmlProcessor;
    private final int myMaxLobsSize;

    /**
     * Construct an Synchroniser with the request context required. This constructer sets up the connection between the
     * manipulaters for the record types and stores the context.
     *
     * @param theContext The data request context that this will work within
     * @throws MCException If an internal setup error occurs, or the schema to be used can't be found.
     */
    protected DataSynchroniser(DataRequestContext theContext)
            throws MCException
    {
        myContext = theContext;
        myManipulaters = new HashMap();
        // Both limits must be set as integer strings. A missing or non-numeric value raises
        // NumberFormatException, not MCException.
        myMaxRecordsMessage = Integer.valueOf(theContext.getProperty(PROP_MAX_RECORDS));
        myMaxLobsSize = Integer.valueOf(theContext.getProperty(PROP_MAX_SIZE));
        // The leading slash makes getResource resolve from the classpath root rather than relative
        // to this class's package.
        String resourceName = StringUtils.ensureLeadingSlash(theContext.getProperty(PROP_SYNCH_SCHEMA));
        mySchema = getClass().getResource(resourceName);
        myXmlProcessor = theContext.getXmlProcessor();

        if  (mySchema == null)
        {
            throw new MCUnavailableException("Unable to open synchronisation schema file: "
                    + theContext.getProperty(PROP_SYNCH_SCHEMA));
        }
        // Attempt to open a stream in order to detect any failures and trap them sooner
        try
        {
            // Opening the schema once here makes an unreadable schema fail at construction instead
            // of on the first message.
            mySchema.openStream().close();
        }
        catch (IOException e)
        {
            throw new MCUnavailableException("Unable to open synchronisation schema file: "
                    + theContext.getProperty(PROP_SYNCH_SCHEMA));
        }
    }

    /**
     * Protected method to allow subclasses to add their record manipulaters into the handler map.
     *
     * @param theManipulater The manipulater for a record type to store by its record type.
     */
    protected void addManipulater(SynchDataManipulater theManipulater){myManipulaters.put(theManipulater.getRecordType(),
            theManipulater);}

    /**
     * Method to determine if this can handle the identified record type
     * @return true if we know how to handle this record type, otherwise false.
     */
    public boolean canHandle(String theRecordType)
    {
        // Unrecognised record types must be filtered here, because getHandler returns null for
        // them.
        return myManipulaters.containsKey(theRecordType);
    }


    protected DataRequestContext getContext(){return myContext;}


    /**
     * Method to reply to a request for data, using the supplied commands to read data. The results are entered into a
     * constant parameter location in the replyed message.
     * @param theManipulater The manipulater to use to retrieve the XML for the data records.
     * @param theData The query results that we are expected to send.
     * @param theReplier the standard replier to use to send the message
     * @throws MCException Generally caused by being unable to send a message due to comms failures.
     */
    protected void replyWithData(SynchDataManipulater theManipulater, SynchQuery theData, MsgReplier theReplier,
        boolean isList)
            throws MCException
    {
        // Start the reply flag as true, just to make sure we have set the number of "hits" - even if there are none
        boolean firstRun = true;
        //
        while (theData.hasResults() || firstRun)
        {
            firstRun = false;
            Msg aReply = theReplier.createMsg();

            //
            // Work out how many "hits" we are getting (approximately)
            aReply.setIntProperty("NumberRecords", theData.estimateLength());
            //
            // Now try and read the records
            List toSendNow = theData.getNextResults(myMaxRecordsMessage, myMaxLobsSize);
            if(isList) {
                theManipulater.fillListMessage(toSendNow, aReply, myXmlProcessor);
            }  else {
                theManipulater.fillCompleteMessage(toSendNow, aReply, myXmlProcessor);
            }

            //
            if (theData.hasResults())
            {
                theReplier.sendIncomplete(aReply);
            }
            else
            {
                theReplier.send(aReply);
            }
        }
    }


    /**
     * Method to send out the reply message for a write operation, listing any records that failed to be inserted
     * @param theRecordType The record type that was written
     * @param theProblemRecords The records that failed to be inserted
     * @param theReplier The replier to create and send the reply over
     * @throws MCException If a fail occurs in the reply mechanisms.
     */
    protected void replyToWrite(String theRecordType, ArrayList<ProblemRecord> theProblemRecords, MsgReplier theReplier)
    throws MCException
    {
        Msg aMsg = theReplier.createMsg();
        // An empty list gives a plain reply with no error set. Otherwise the failure flag, an
        // error and the problem records are all attached.
        if (theProblemRecords.size() != 0)
        {
            aMsg.setBooleanProperty("HasFailedList", true);
            aMsg.setError("ErrorDatabase", "Failed to insert at least one " + theRecordType + " records");
            aMsg.addObjectField(theProblemRecords, false);
        }
        theReplier.send(aMsg);
    }


    /**
     * Method to return the schema input stream to allow parsing the documents in the input buffer
     * @return The input stream of the schema.
     * @throws MCException If the schema can't be opened.
     */
    protected InputStream getSchemaStream()
        throws MCException
    {
        try
        {
            // Each call opens a fresh stream on the schema URL.
            return mySchema.openStream();
        }
        catch (IOException e)
        {
            throw new MCUnavailableException("Unable to open schema file: " + mySchema.getPath());
        }
    }

    /**
     * Message to handle a message for this processors record type. This will do the selection of how to process the
     * message.
     * @param theInput The message that was received.
     * @param theReplier The replier for this request to send messages in reply
     * @throws MCException If an internal comms problem occurs.
     */
    protected abstract void handleMessage(Msg theInput, MsgReplier theReplier)
            throws MCException;

    /**
     * Method to throw an exception indicating a problem with the message
     * @param theSummary The summary to be output about the fact the message was not able to be processed.
     */
    protected void throwInvalidMessage(String theSummary)
            throws MCException
    {
        throw new MCInvalidRequestException("ErrorInvalidMessage", "Message was not able to be processed: " + theSummary);
    }


    /**
     * Method to throw an exception saying we were unable to parse a message.
     * @param theException The exception attached to the parse failure.
     * @throws MCException Always, describing the parse failure.
     */
    protected void throwCanNotParse(Exception theException)
            throws MCException
    {
        throw new MCInvalidRequestException("ErrorInvalidData: " + theException.getMessage() + ", " + theException.getStackTrace(),
                "Unable to parse data from message", theException);
    }


    /**
     * Method to throw an exception saying we were unable to read data requested.
     * @param theException The exception attached to the read failure.
     * @throws MCException Always, describing the read failure.
     */
    protected void throwCanNotRead(Exception theException)
            throws MCException
    {
        // Always throws; callers rely on this to stop processing after a failed read.
        throw new MCInvalidRequestException("ErrorDatabase", "Unable to read data from the database", theException);
    }

    /**
     * Get the synchronisation handler based on the record type to synchronise.
     * @param theRecordType The record type to obtain a handler for.
     * @return The handler that will process this record type
     */
    protected SynchDataManipulater getHandler(String theRecordType)
    {
        // Returns null when no manipulater is registered for the record type.
        return (SynchDataManipulater) myManipulaters.get(theRecordType);
    }


    /**
     * Returns the xml processor used to parse xml content
     * @return an xml processor instance
     */
    protected XmlProcessor getXmlProcessor(){return myXmlProcessor;}

}
