/*
 * Serves Read and List requests for live status records only and refuses writes. Both requests use
 * the single manipulater looked up under "LiveStatus" and always query with getFromDatabase;
 * isList only chooses how the reply messages are filled. No transaction is started around the
 * query.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.statusdata.LiveStatusManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;

/**
 * This synchroniser is used to accept requests for live status information only.
 *
 */
public class LiveStatusSynchroniser extends DataSynchroniser
{
    public LiveStatusSynchroniser(DataRequestContext theContext) throws MCException
    {
        super(theContext);
        //
        addManipulater(new LiveStatusManipulater());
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
            boolean isList = theMessageName.equals("List");
            //
            try
            {
                // List requests also call getFromDatabase, not getListFromDatabase, so they run
                // the same query as Read with the same selection XML.
                theSubjects = getHandler("LiveStatus").getFromDatabase(selectParams, getContext().getDBConnection());
            }
            catch (MCException e)
            {
                throwCanNotRead(e);
            }
            //
            try
            {
                replyWithData(getHandler("LiveStatus"), theSubjects, theReplier, isList);
            }
            finally
            {
                // Closes the query after the replies have been sent, or when replying fails.
                if (theSubjects!=null)
                {
                    theSubjects.close();
                }
            }
        }
        else if (theMessageName.equals("Write"))
        {
            // Writes are always rejected with an invalid-message error, so nothing is inserted.
            throwInvalidMessage("Attempt to write live status information to the MC. This is not permitted.");
        }
        else
        {
            throwInvalidMessage("Unknown MessageName: " + theMessageName);
        }
    }



}
