/*
 * Synchronises log records through the manipulater looked up under "LogEntries". Read and List
 * parse the selection XML, query inside a database transaction and send the results in batches
 * through replyWithData; the finally block ends the transaction and closes the query. Write parses
 * the log records from the message, passes them to processLogs, inserts them and replies with any
 * records that failed. processLogs does nothing here, so any extra handling must come from a
 * subclass override, which runs before the insert.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.logdata.LogData;
import nl.ixvodex.fews.master.data.logdata.LogDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;

/**
 * Class that will process Log records, and remain reasonably neutral about the actual handling of those log records.
 *
 */
public class LogSynchroniser extends DataSynchroniser
{
    /**
     * Default Constructor
     * @param theContext  The context that this is expected to work within.
     * @throws nl.ixvodex.fews.master.common.root.MCException If an internal error occurs during construction
     */
    public LogSynchroniser(DataRequestContext theContext) throws MCException
    {
        super(theContext);
        // Every lookup below uses the key "LogEntries", so this manipulater is only found if its
        // record type has that value.
        addManipulater(new LogDataManipulater());
    }


    protected void handleMessage(Msg theInput, MsgReplier theReplier)
    throws MCException
    {
        String theMessageName = theInput.getMessageName();
        if (theMessageName.equals("List") || theMessageName.equals("Read"))
        {
            SynchQuery theSubjects = null;
            Document selectParams = theInput.getXMLField(getSchemaStream(), getXmlProcessor());
            theInput.goNextField();
            // isList selects getListFromDatabase and list-style reply filling; any other name
            // reaching here is Read.
            boolean isList = theMessageName.equals("List");
            //
            myContext.getDBConnection().beginTransaction();
            try
            {
                try
                {
                    if (isList)
                    {
                        theSubjects = getHandler("LogEntries").getListFromDatabase(selectParams, getContext().getDBConnection());
                    }
                    else
                    {
                        theSubjects = getHandler("LogEntries").getFromDatabase(selectParams, getContext().getDBConnection());
                    }
                }
                catch (MCException e)
                {
                    // Always throws, reporting the read failure as an ErrorDatabase invalid
                    // request, so no reply is sent for a failed query.
                    throwCanNotRead(e);
                }
                replyWithData(getHandler("LogEntries"), theSubjects, theReplier, isList);
            }
            finally
            {
                if (theSubjects!=null)
                {
                    theSubjects.close();
                }
                myContext.getDBConnection().endTransaction();
            }
        }
        else if (theMessageName.equals("Write"))
        {
            // Parse failures from getFromMsg propagate unchanged, and the write path starts no
            // transaction.
            List theSubjects = getHandler("LogEntries").getFromMsg(theInput, getSchemaStream(), getXmlProcessor());
            //
            processLogs(theSubjects);
            //
            ArrayList<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
            // The insert runs after processLogs, so the records inserted are the list as
            // processLogs left it. Failed inserts are collected in problemRecords rather than
            // thrown.
            getHandler("LogEntries").insertMultiple(theSubjects, getContext().getDBConnection(), false, problemRecords, true);
            //
            replyToWrite("LogEntries", problemRecords, theReplier);
        }
        else
        {
            throwInvalidMessage("Unknown MessageName: " + theMessageName);
        }
    }

    /**
     * Method to perform any processing that might be required in order to have the logs notified etc
     * @param theLogs The logs to process
     */
    protected void processLogs(List<LogData> theLogs)
    throws MCException
    {
    }


}
