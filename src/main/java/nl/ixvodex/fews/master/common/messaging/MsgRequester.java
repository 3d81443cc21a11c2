package nl.ixvodex.fews.master.common.messaging;

import java.util.ArrayList;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;

/**
 * Implementation of a message requester, which sends
 * request messages and receives the replies through a {@link ReplyQueue}.
 */

public class MsgRequester extends MsgSender
{
    /**
     * Constructs the message requester.
     * @param theMsgSource the message source
     * @param theQueue the required queue/topic
     * @exception MCException if an MC-type error occurs
     */

    public MsgRequester(MsgSource theMsgSource, Queue theQueue) throws MCException
    {
        this(theMsgSource, theQueue, null);
    }

    /**
     * Constructs the message requester.
     * @param theMsgSource the message source
     * @param theQueue the required queue/topic
     * @param theReplyQueue the queue for replying to
     * @exception MCException if an MC-type error occurs
     */
    public MsgRequester(MsgSource theMsgSource, Queue theQueue, ReplyQueue theReplyQueue)
        throws MCException
    {
        super(theMsgSource, createSession(theMsgSource.getQueueConnection()), theQueue);
        myReplyQueue = theReplyQueue;

        if(theReplyQueue != null && theReplyQueue.getTimeout() != null)
        {
            setMsgTimeToLive(theReplyQueue.getTimeout());
        }
    }


    private static QueueSession createSession(QueueConnection theConnection)
    throws MCException
    {
        try
        {
            return theConnection.createQueueSession(false, QueueSession.DUPS_OK_ACKNOWLEDGE);
        }
        catch (JMSException e)
        {
            throw new MCFatalException("Couldn't create session for message requester", e);
        }
    }


    @Override
    public void close()
    throws MCException
    {
        interrupted = true;
        super.close();

        try
        {
            getSession().close();
        }
        catch(JMSException e)
        {
            throw messagingError("Couldn't close the message requester's session", e);
        }
    }


    /**
     * Whether this requester can receive replies.
     * This is the case if a reply queue was set.
     * @return whether a reply queue has been set
     */

    public boolean canReplyTo() throws MCException
    {
        return myReplyQueue != null;
    }


    /**
     * Sends a message and returns the
     * reply. If there are multiple replies
     * they will all returned
     * @param theMsg the message
     * @return the reply (if any)
     * @exception MCException if an MC-type error occurs
     */

    public IncomingReply sendAndGetReply(Msg theMsg)
    throws MCException
    {
        final List<Msg> replies = new ArrayList<Msg>();
        sendAndProcessReply(theMsg, new ReplyProcessor()
        {
            @Override
            public void handleReply(Msg theMessage)
            throws MCException
            {
                replies.add(theMessage);
            }
        });

        return new IncomingReply(replies);
    }


    public void sendAndProcessReply(Msg theMsg, ReplyProcessor theProcessor)
    throws MCException
    {
        try
        {
            if(!canReplyTo())
            {
                throw new IllegalStateException("This requester doesn't receive replies");
            }

            // Obtain the queue to receive the reply on

            final Queue theQueueReplyTo = myReplyQueue.getQueue(getSession());

            // Request that the receiver uses this queue for the reply

            theMsg.getJMSMessage().setJMSReplyTo(theQueueReplyTo);

            try
            {
                // Send the message

                send(theMsg);

                // Use the sent message's identifier to select the reply from the reply queue.

                String theCorrelationID = theMsg.getJMSMessage().getJMSMessageID();
                final QueueReceiver theQueueReceiver = getSession().createReceiver(theQueueReplyTo, "JMSCorrelationID = '" + theCorrelationID + "'");

                Long theTimeout;
                if(singleUseTimeOut != null)
                {
                    theTimeout = singleUseTimeOut;
                    singleUseTimeOut = null;
                }
                else
                {
                    theTimeout = myReplyQueue.getTimeout() == null ? null : Long.valueOf(myReplyQueue.getTimeout().getTime());
                }

                try
                {
                    // Read the reply from the reply queue.
                    // If the reply is incomplete read the next one

                    boolean bIncomplete = true;
                    while(bIncomplete && !interrupted)
                    {
                        try
                        {
                            Message theMessageReply = theTimeout == null ? theQueueReceiver.receive() : theTimeout <= 0 ? theQueueReceiver.receiveNoWait() : theQueueReceiver.receive(theTimeout);
                            bIncomplete =
                                theMessageReply != null &&
                                theMessageReply.propertyExists("_NFFS_Incomplete") &&
                                theMessageReply.getBooleanProperty("_NFFS_Incomplete");

                            theProcessor.handleReply(theMessageReply == null ? null : new Msg(theMessageReply));
                        }
                        catch(JMSException e)
                        {
                            theProcessor.handleReply(null);
                            throw e;
                        }
                        catch (MCFatalException e)
                        {
                            theProcessor.handleReply(null);
                            throw e;
                        }
                    }
                }
                finally
                {
                    // End listening

                    theQueueReceiver.close();
                }
            }
            finally
            {
                // Release the reply queue

                myReplyQueue.closeQueue(theQueueReplyTo);
            }
        }
        catch(JMSException e)
        {
            throw messagingError("Couldn't obtain reply message.", e);
        }
    }

    /**
     * Sets time-out for receive of the next reply
     * This is for only one time use
     * @param timeout the timeout
     */
    public void setTimeOutForNextRequest(long timeout)
    {
        singleUseTimeOut = timeout;
    }

    public boolean isInterrupted()
    {
        return interrupted;
    }

    private Long singleUseTimeOut = null;
    private boolean interrupted = false;
    private final ReplyQueue myReplyQueue;
}
