/*
 * Runs as a guarded callback that keeps sending a special trigger message to one queue, pausing
 * between sends, until it is asked to stop. A MsgListener reading that queue recognises the
 * trigger's class and calls doHeartbeat on its context instead of dispatching the message to a
 * handler. Each trigger can carry an optional set of string properties. The requester is closed
 * when the loop ends or throws, and failures are logged as fatal errors.
 */
package nl.ixvodex.fews.master.common.msghandling;

import java.util.Iterator;
import java.util.Map;

import javax.jms.Queue;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.root.MCCallBack;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

public final class HeartbeatTrigger extends MCCallBack
{
	private final Map<String,String> myMessageProperties;

	/**
	 * The leading "*" marks a special message class, and MsgListener compares incoming classes
	 * against this exact value.
	 */
	static final String MESSAGE_CLASS="*Trigger";
	static final String MESSAGE_NAME="*Trigger";
	private final MsgContext myContext;
	private final Interval myPauseTime;
	private final Queue myQueue;

	public HeartbeatTrigger(MCCallBack theGuarantor, MsgContext theContext, Interval thePauseTime, Queue theQueue) throws MCException
	{
		this(theGuarantor,theContext,thePauseTime,theQueue,null);
	}

	/** @param theMessageProperties string properties set on every trigger message; may be null */
	public HeartbeatTrigger(MCCallBack theGuarantor, MsgContext theContext, Interval thePauseTime, Queue theQueue, Map<String,String> theMessageProperties) throws MCException
	{
		super(theGuarantor);
		myContext=theContext;
		myPauseTime=thePauseTime;
		myQueue=theQueue;
		myMessageProperties=theMessageProperties;
	}

	@Override
	public void doRun() throws MCException
	{
		final MsgRequester theRequester=new MsgRequester(myContext,myQueue);
		// 1000*60*5 = 300,000 ms, so a trigger that is not consumed within five minutes expires
		// instead of piling up.
		theRequester.setMsgTimeToLive(new Interval(1000*60*5));
		try
		{
			while (!isRequestedToStop())
			{
				final Msg aMsg=theRequester.createMsg();
				aMsg.setMessageName(MESSAGE_CLASS,MESSAGE_NAME);
				if (myMessageProperties!=null)
				{
					for (Iterator<Map.Entry<String, String>> iter = myMessageProperties.entrySet().iterator(); iter.hasNext();)
					{
						final Map.Entry<String,String> entry=iter.next();
						aMsg.setStringProperty(entry.getKey(),entry.getValue());
					}
				}
				theRequester.send(aMsg);
				idle(myPauseTime);
			}
		}
		finally
		{
			// Closing in finally releases the requester whether the loop ends by a stop request or
			// by an exception.
			theRequester.close();
		}
	}

	@Override
	public void doReportException(MCException theException) throws MCException
	{
		myContext.getLogger().logFatalError(0,"MSG:HeartbeatTriggerFailed","Heartbeat trigger failed: "+theException.getDebugTrace());
	}
}
