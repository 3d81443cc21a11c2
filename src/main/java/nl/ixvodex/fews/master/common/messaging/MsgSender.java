/*
 * Wraps a JMS queue sender for one queue, on a session handed in by its creator, and creates
 * messages through a MsgSource. send runs the onBeforeSend hook, then the JMS send, and passes any
 * JMS failure to onFailedToSend. Subclasses can override both hooks. Every JMS failure becomes an
 * MCException through messagingError, which probes the shared connection to choose between a fatal
 * and an unavailable error. Time-to-live is stored one millisecond higher than requested, so an
 * Interval of zero stays distinct from the JMS value 0, which means never expire.
 */
package nl.ixvodex.fews.master.common.messaging;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.jms.Session;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.ThrowableUtils;

public class MsgSender
{
	private final MsgSource myMsgSource;
	private final QueueSession mySession;
	private final QueueSender myQueueSender;

	MsgSender(MsgSource theMsgSource, QueueSession theSession, final Queue theQueue) throws MCException
	{
		myMsgSource=theMsgSource;
		mySession=theSession;
		try
		{
			myQueueSender=theSession.createSender(theQueue);
		}
		catch (JMSException e)
		{
			throw messagingError("Couldn't create the queue sender",e);
		}
		// The default time-to-live is 12 hours: 1000*60*60*12 = 43,200,000 ms, which
		// setMsgTimeToLive stores as 43,200,001.
		setMsgTimeToLive(new Interval(1000*60*60*12));
	}

	public void close() throws MCException
	{
		try
		{
			myQueueSender.close();
		}
		catch (JMSException e)
		{
			throw messagingError("Couldn't close the queue sender",e);
		}
	}

	public Interval getMsgTimeToLive() throws MCException
	{
		try
		{
			long theTimeToLive=myQueueSender.getTimeToLive();
			// A JMS value of 0 means no expiry and is reported as null. Otherwise the offset added
			// in setMsgTimeToLive is undone, so 300,001 comes back as an Interval of 300,000 ms.
			return (theTimeToLive==0?null:new Interval(theTimeToLive-1));
		}
		catch (JMSException e)
		{
			throw messagingError("Unable to extract time-to-live information",e);
		}
	}

	public void setMsgTimeToLive(Interval theLiveTime) throws MCException
	{
		try
		{
			// null maps to 0, which JMS treats as no expiry. A real interval gets 1 added, so a
			// zero-length Interval is stored as 1 ms rather than meaning no expiry.
			myQueueSender.setTimeToLive(theLiveTime==null?0:theLiveTime.getTime()+1);
		}
		catch (JMSException e)
		{
			throw messagingError("Failed to set message sender time-to-live",e);
		}
	}

	public final void send(Msg theMsg) throws MCException
	{
		onBeforeSend(theMsg);
		try
		{
			myQueueSender.send(theMsg.getJMSMessage());
		}
		catch (JMSException e)
		{
			// The default onFailedToSend always throws. An override that returns makes send return
			// normally even though the JMS send failed.
			onFailedToSend(theMsg,e);
		}
	}

	public void onFailedToSend(Msg theMsg, JMSException theException) throws MCException
	{
		throw messagingError("Couldn't send the message",theException);
	}

	public Msg createMsg() throws MCException
	{
		try
		{
			final Msg aMsg=new Msg(getSession());
			// The source sees each new message before the caller fills it in.
			myMsgSource.onAfterCreate(aMsg);
			return aMsg;
		}
		catch (JMSException e)
		{
			throw messagingError("Couldn't create message",e);
		}
	}

	public void onBeforeSend(Msg theMsg) throws MCException
	{
	}

	protected final QueueSession getSession() throws MCException
	{
		return mySession;
	}

	MCException messagingError(String theMessage, JMSException theException) throws MCException
	{
		try
		{
			// A throwaway non-transacted session is opened and closed only to test whether the
			// shared connection still works. If that fails, the original error is reported as
			// fatal.
			final QueueSession aSession=myMsgSource.getQueueConnection().createQueueSession(false,Session.DUPS_OK_ACKNOWLEDGE);
			aSession.close();
		}
		catch (JMSException e)
		{
			return new MCFatalException("JMS connection lost",theException);
		}
		Throwable deepestCause = ThrowableUtils.getDeepestCause(theException);
		// The root cause is matched by its simple class name, so the provider's packet-size
		// exception is recognised without a compile-time reference to its class.
		if (deepestCause != null && deepestCause.getClass().getSimpleName().equals("PacketTooBigException"))
		{
			return new MCFatalException ( "JMS packet too big lost" + theException.getMessage(),theException );
		}
		// Any other failure on a live connection is reported as temporary unavailability.
		return new MCUnavailableException(theMessage,theException);
	}

}
