package nl.ixvodex.fews.master.common.messaging;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

/**
 * Implementation of a message receiver, which may
 * receive messages from the {@link MsgSource}.
 */

public class MsgReceiver
{
    /**
     * Constructs the message receiver.
     * @param theMsgSource the message source
     * @param theSession the JMS session
     * @param theQueue the required queue/topic
     * @exception MCException if something goes wrong
     */

    public MsgReceiver(MsgSource theMsgSource, QueueSession theSession, Queue theQueue)
    throws MCException
    {
        myMsgSource = theMsgSource;
        mySession = theSession;
        try
        {
            myQueueReceiver = theSession.createReceiver(theQueue);
        }
        catch(JMSException e)
        {
            throw messagingError("Couldn't create the queue receiver", e);
        }
    }


    /**
     * Closes the message receiver and releases all resources
     * associated with it. No more messages will be received using
     * this particular message receiver.
     * @exception MCException if something goes wrong
     */

    public void close()
    throws MCException
    {
        try
        {
            myQueueReceiver.close();
        }
        catch(JMSException e)
        {
            throw messagingError("Couldn't close the queue receiver", e);
        }
    }


    /**
     * Sets a message listener for the receiver. The listener
     * is notified asynchronously when new messages arrive on
     * the targeted queue.
     * @param theMessageListener the message listener
     */

    public void setMessageListener(MessageListener theMessageListener)
    throws MCException
    {
        try
        {
            myQueueReceiver.setMessageListener(theMessageListener);
        }
        catch(JMSException e)
        {
            throw messagingError("Couldn't set message listener", e);
        }
    }


    /**
     * Removes all pending messages from the underlying queue.
     * All messages will be marked as acknowledged and therefore cannot
     * be recovered.
     */

    public void purge()
        throws MCException
    {
        try
        {
            while (true)
            {
                // Wait at most 500 ms for each message
                Message aMessage = myQueueReceiver.receive(500);
                if(aMessage == null)
                {
                    return;
                }

                // Discard by acknowledging
                aMessage.acknowledge();
            }
        }
        catch(JMSException e)
        {
            throw messagingError("Couldn't create the queue receiver", e);
        }
    }


    /**
     * Creates a message containing a request
     * from an incoming message.
     * @param theMessage the incoming message
     * @exception MCException if something goes wrong
     */

    public IncomingRequest createIncomingRequest(Message theMessage)
    throws MCException
    {
        return new IncomingRequest(theMessage, myMsgSource, getSession());
    }


    /**
     * Returns the JMS session that was used to create this
     * receiver. The returned session can be used to create replies.
     */

    protected QueueSession getSession()
    throws MCException
    {
        return mySession;
    }


    /**
     * Called when a JMS exception occurs while
     * using the receiver.
     * @param theMessage an explanation
     * @param theException the exception
     * @return an exception for the client
     * @exception MCException if something goes wrong
     */

    protected MCException messagingError(String theMessage, JMSException theException)
    throws MCException
    {
        // Verify if the connection is still alive. If not, add information to
        // the client exception.
        try
        {
            myMsgSource.getQueueConnection().createQueueSession(false, QueueSession.DUPS_OK_ACKNOWLEDGE).close();
        }
        catch (JMSException e)
        {
            // Create fatal exception instead of unavailable
            return new MCFatalException("JMS connection lost", theException);
        }

        return new MCUnavailableException(theMessage, theException);
    }


    private final MsgSource myMsgSource;
    private final QueueSession mySession;
    private final QueueReceiver myQueueReceiver;
}
