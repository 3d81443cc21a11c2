/*
 * Dispatches incoming Synch-class requests. Time and Version requests are answered directly with a
 * single property in one reply. Every other message name goes to the first synchroniser whose
 * canHandle accepts the message's record type. The synchroniser list is fetched once from a
 * SynchroniserSource at construction and reused for every request, and a request whose record type
 * no synchroniser accepts is rejected as invalid.
 */
package nl.ixvodex.fews.master.data.synchmsghandling;

import java.util.Date;
import java.util.List;

import nl.ixvodex.fews.master.common.messaging.IncomingRequest;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.msghandling.MsgHandler;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCRuntimeException;
import nl.ixvodex.fews.master.common.util.MCDefs;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

public class SynchMsgHandler implements MsgHandler
{
    /**
     * Items are cast to DataSynchroniser during dispatch, and their order decides which one wins
     * when several accept the same record type.
     */
    private final List mySynchronisers;

    public static final String MESSAGE_NAME_READ = "Read";
    public static final String MESSAGE_NAME_WRITE = "Write";
    public static final String MESSAGE_NAME_LIST = "List";
    public static final String MESSAGE_NAME_TIME = "Time";
    public static final String MESSAGE_NAME_VERSION = "Version";

    public static final String MESSAGE_CLASS = "Synch";

    public SynchMsgHandler(final DataRequestContext theContext, final SynchroniserSource theCreator) throws MCException
    {
        mySynchronisers = theCreator.getSynchronisers(theContext);
    }

    public String getMessageClass() throws MCException
    {
        return MESSAGE_CLASS;
    }

    public void doHandleMessage(final IncomingRequest theRequest) throws MCException
    {
        MsgReplier aReplier = theRequest.getReplier();
        String theMsgName = theRequest.getMessage().getMessageName();
        switch (theMsgName)
        {
            case MESSAGE_NAME_TIME:
                Msg aMsg = aReplier.createMsg();
                // The current time is formatted with StringUtils.formatTime and returned as the
                // Time property, and no synchroniser is consulted.
                aMsg.setStringProperty("Time", StringUtils.formatTime(new Date()));
                aReplier.send(aMsg);
                return;

            case MESSAGE_NAME_VERSION:
                Msg aMsg1 = aReplier.createMsg();
                aMsg1.setStringProperty("MCBuild", MCDefs.getVersion());
                aReplier.send(aMsg1);
                return;

            default:
                // For every name other than Time and Version, this property alone decides which
                // synchroniser gets the message.
                String theRecordType = theRequest.getMessage().getStringProperty("MessageRecordType");
                boolean bHandled = false;
                for (int i = 0; i < mySynchronisers.size(); i++)
                {
                    DataSynchroniser aSync = (DataSynchroniser) mySynchronisers.get(i);
                    if (aSync.canHandle(theRecordType))
                    {
                        bHandled = true;
                        try
                        {
                            aSync.handleMessage(theRequest.getMessage(), aReplier);
                        }
                        catch (Error e)
                        {
                            throw new MCRuntimeException(new RuntimeException("Error while handling synch request for " + theRecordType + ": " + e.getMessage()));
                        }
                        // Stops at the first match, so at most one synchroniser handles a request.
                        break;
                    }
                }
                if (!bHandled) throw new MCInvalidRequestException("ErrorInvalidMessage", "In SynchMsgHandling- unknown record type: " + theRecordType);
        }
    }
}
