package nl.ixvodex.fews.master.common.messaging;

import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueSession;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

public class IncomingRequest {
    private final Message myMessage;
    private Msg myMsg;
    private final MsgReplier myMsgReplier;

    /**
     * Class constructor.
     */
    public IncomingRequest(Message theMessage,
                           MsgSource theMsgSource,
                           QueueSession theSession) throws MCException {

        // store settings + initialize member data.
        myMessage = theMessage;
        // The Msg is built on the first getMessage call and then reused.
        myMsg = null;

        // create a message replier if we can send back a reply.
        try {
            Destination theReplyTo = myMessage.getJMSReplyTo();
            // The request's own message ID becomes the correlation ID of the reply.
            String theCorrelationID = myMessage.getJMSMessageID();

            // A replier is created only for a Queue reply destination. For a missing or non-queue
            // destination, getReplier returns null.
            if (theReplyTo instanceof Queue) {
                myMsgReplier = new MsgReplier(theMsgSource,
                        theSession,
                        (Queue) theReplyTo,
                        theCorrelationID);
            } else {
                // can't reply to the message, it seems.
                myMsgReplier = null;
            }
        } catch (JMSException e) {
            throw new MCUnavailableException("Failed to extract reply-to data.", e);
        }
    }

    /**
     * Acknowledge message delivery.
     * <p>
     * Note: This method also closes the message replier, so first respond to
     * this IncomingRequest, then call acknowledge.
     *
     * @throws MCException Upon failure.
     */
    @SuppressWarnings({"WeakerAccess"})
    public void acknowledge() throws MCException {
        // close replier.
        if (myMsgReplier != null) {
            // The replier must be closed before acknowledging, so any reply has to be sent before
            // this call.
            myMsgReplier.close();
        }

        // acknowledge after the replier was closed.
        try {
            myMessage.acknowledge();
        } catch (JMSException e) {
            throw new MCUnavailableException("Couldn't acknowledge message", e);
        }
    }

    /**
     * Gets the message data, e.g. send by a sender. The message data type is
     * derived from the message received.
     */
    @SuppressWarnings({"WeakerAccess"})
    public Msg getMessage() throws MCException {
        // Built once from the JMS message; later calls return the same Msg instance.
        if (myMsg == null)
            myMsg = new Msg(myMessage);
        return myMsg;
    }

    /**
     * Gets the message replier object, which can be used for responding to the
     * message. May return null when the sender didn't specify a reply queue.
     */
    @SuppressWarnings({"WeakerAccess"})
    public MsgReplier getReplier() throws MCException {
        return myMsgReplier;
    }
}
