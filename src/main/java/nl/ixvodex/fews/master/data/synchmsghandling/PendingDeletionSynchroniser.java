/*
 * Handles synch messages for pending-deletion and update-expiry records. handleMessage reads the
 * record type and the message name, picks a manipulater through getHandler, and sends Write
 * messages to processWrite and Read or List messages to processReadList. processWrite parses
 * records from the message and inserts them, collecting problems for the reply. processReadList
 * runs its query inside a database transaction that its finally block always ends. Any other
 * message name goes to throwInvalidMessage.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.recorddeletiondata.RecordPendingDeletionManipulater;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateExpiryManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;

public class PendingDeletionSynchroniser extends DataSynchroniser
{
    public void handleMessage(final Msg theInput, final MsgReplier theReplier) throws MCException
    {
        // The manipulater is looked up from this property before the message name is checked, so
        // one lookup serves all three message kinds.
        String theRecordType = theInput.getStringProperty("MessageRecordType");

        String theMessageName = theInput.getMessageName();
        SynchDataManipulater theManipulater = getHandler(theRecordType);
        // Read and List share one path, and processReadList tells them apart again from the name
        // it is given.
        if (theMessageName.equals(SynchMsgHandler.MESSAGE_NAME_WRITE))
            processWrite(theManipulater, theInput, theReplier);
        else if (theMessageName.equals(SynchMsgHandler.MESSAGE_NAME_READ))
            processReadList(theManipulater, theMessageName, theInput, theReplier);
        else if (theMessageName.equals(SynchMsgHandler.MESSAGE_NAME_LIST)) processReadList(theManipulater, theMessageName, theInput, theReplier);
        else throwInvalidMessage("In PendingDeletionSynchroniser- unknown message name: " + theMessageName);
    }

    private void processWrite(final SynchDataManipulater theRecordType, final Msg theInput, final MsgReplier theReplier) throws MCException
    {
        // Retrieve records to write and collect any problems in a new list
        List theObjs = null;
        try
        {
            // Parsing uses the same schema stream and XML processor as the read path, and a parse
            // MCException is handed to throwCanNotParse.
            theObjs = theRecordType.getFromMsg(theInput, getSchemaStream(), getXmlProcessor());
        }
        catch (MCException e)
        {
            throwCanNotParse(e);
        }

        // insertMultiple fills this list and replyToWrite then sends it back, so the reply carries
        // the problems found while inserting.
        ArrayList<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
        theRecordType.insertMultiple(theObjs, getContext().getDBConnection(), false, problemRecords, true);
        replyToWrite(theRecordType.getRecordType(), problemRecords, theReplier);
    }

    private void processReadList(final SynchDataManipulater theManipulater, final String theMessageName, final Msg theInput, final MsgReplier theReplier) throws MCException
    {
        SynchQuery theObjs = null;
        boolean isList = theMessageName.equals(SynchMsgHandler.MESSAGE_NAME_LIST);
        // The finally below closes this transaction on every path, including parse and read
        // failures.
        myContext.getDBConnection().beginTransaction();
        try
        {
            try
            {
                // Retrieve the requested records from the database
                Document aDoc = theInput.getXMLField(getSchemaStream(), getXmlProcessor());
                // A message whose XML field does not parse to a document is rejected here, before
                // any database query runs.
                if (aDoc == null) throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to parse XML information in message.");
                if (isList) theObjs = theManipulater.getListFromDatabase(aDoc, getContext().getDBConnection());
                else theObjs = theManipulater.getFromDatabase(aDoc, getContext().getDBConnection());
            }
            catch (MCException e)
            {
                throwCanNotRead(e);
            }
            replyWithData(theManipulater, theObjs, theReplier, isList);
        }
        finally
        {
            // theObjs is still null when the failure came before a query was assigned, so only an
            // opened query is closed, and it is closed before the transaction ends.
            if (theObjs != null) theObjs.close();
            myContext.getDBConnection().endTransaction();
        }
    }

    public PendingDeletionSynchroniser(final DataRequestContext theContext) throws MCException
    {
        // The DataSynchroniser constructor runs first with the shared context, and then the two
        // manipulaters this synchroniser works with are registered.
        super(theContext);

        addManipulater(new RecordPendingDeletionManipulater());
        addManipulater(new RecordUpdateExpiryManipulater());
    }
}
