package nl.ixvodex.fews.master.common.messaging;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSession;

import nl.ixvodex.fews.master.common.root.MCException;

/**
 * Implementation of a message replier, which may attempt
 * to send a reply to an incoming message.
 */

public class MsgReplier extends MsgSender
{
    /**
     * Constructs the message replier.
     * @param theMsgSource the message source
     * @param theSession the JMS session
     * @param theQueue the required queue/topic
     * @param theCorrelationID used to match the reply to the request
     * @exception MCException if something goes wrong
     */

    MsgReplier(MsgSource theMsgSource, QueueSession theSession, Queue theQueue, String theCorrelationID)
    throws MCException
    {
        super(theMsgSource, theSession, theQueue);
        myCorrelationID = theCorrelationID;
    }


    public void sendIncomplete(Msg theMsg)
    throws MCException
    {
        try
        {
            theMsg.getJMSMessage().setBooleanProperty("_NFFS_Incomplete", true);
            send(theMsg);
        }
        catch (JMSException e)
        {
            throw messagingError("Couldn't create incomplete message.", e);
        }
    }

    /**
     * Does any extra processing when the attempt to send the reply fails.
     * Just re-throws the exception after adding some information
     * @param theMsg the reply
     * @param theException an exception
     */

    @Override
    public void onFailedToSend(Msg theMsg, JMSException theException)
    throws MCException
    {
        throw messagingError("Couldn't send the reply", theException);
    }


    /**
     * Creates a message object to send.
     * @return the message
     */

    @Override
    public Msg createMsg()
    throws MCException
    {
        Msg theMsg = super.createMsg();
        theMsg.setOK();
        return theMsg;
    }


    /**
     * Does any extra processing before a reply is sent.
     * Causes the reply to be correlated to the request.
     * @param theMsg the reply
     */

    @Override
    public void onBeforeSend(Msg theMsg)
    throws MCException
    {
        super.onBeforeSend(theMsg);

        try
        {
            theMsg.getJMSMessage().setJMSCorrelationID(myCorrelationID);
        }
        catch(JMSException e)
        {
            throw messagingError("Couldn't set the correlation ID", e);
        }
    }


    private final String myCorrelationID;
}
