/*
 * Listens on one queue through a client-acknowledge session and dispatches each incoming JMS
 * message. Trigger messages only drive the context heartbeat; other messages pass through every
 * validater and then to the handler registered for their message class. Validaters and handlers
 * can be changed only before start. start creates a Receiver with its own session and installs a
 * JMS listener that runs a MessageRequest for each message under the guarantor callback. If
 * processing fails, the receiver is closed on a separate thread, which leaves the listener started
 * but not running.
 */
package nl.ixvodex.fews.master.common.msghandling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.jms.Session;

import nl.ixvodex.fews.master.common.messaging.IncomingRequest;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReceiver;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.root.MCCallBack;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCRuntimeException;
import nl.ixvodex.fews.master.common.root.RequestCommand;
import nl.ixvodex.fews.master.common.root.StartStoppable;

public class MsgListener implements StartStoppable
{
	private final MCCallBack myGuarantor;
	private final MsgContext myMsgContext;
	private final Queue myQueue;
	private final List<MsgValidater> myMsgValidaters;
	private final Map<String,MsgHandler> myMsgHandlers;
	/**
	 * The started flag is volatile because isStarted reads it without a lock. myMsgReceiver is
	 * read and written only while holding this object's monitor.
	 */
	private volatile boolean amStarted;
	/**
	 * This is null whenever no receiver is open, both before start and after stopReceiver.
	 */
	private MsgReceiver myMsgReceiver;

	/** Creates a new instance. */
	public MsgListener(MCCallBack theGuarantor, MsgContext theMsgContext, Queue theQueue) throws MCException
	{
		myGuarantor=theGuarantor;
		myMsgContext=theMsgContext;
		myQueue=theQueue;
		myMsgValidaters=new ArrayList<MsgValidater>();
		myMsgHandlers=new HashMap<String,MsgHandler>();
		amStarted=false;
		myMsgReceiver=null;
	}

	/** Adds a message validation check. */
	public void addMsgValidater(MsgValidater theMsgValidater) throws MCException
	{
		if (isStarted()) throw new IllegalStateException("Attempt to add a message validater after the message listener has begun.");
		myMsgValidaters.add(theMsgValidater);
	}

	/** Removes a message validation check. */
	public void removeMsgValidater(MsgValidater theMsgValidater) throws MCException
	{
		if (isStarted()) throw new IllegalStateException("Attempt to remove a message validater after the message listener has begun.");
		myMsgValidaters.remove(theMsgValidater);
	}

	/** Adds a message handler. */
	public void addMsgHandler(MsgHandler theMsgHandler) throws MCException
	{
		if (isStarted()) throw new IllegalStateException("Attempt to add a message handler after the message listener has begun.");
		// A later handler with the same message class overwrites the earlier one. Removal is by
		// class, so it removes whichever handler is currently mapped to that class.
		myMsgHandlers.put(theMsgHandler.getMessageClass(),theMsgHandler);
	}

	/** Removes a message handler. */
	public void removeMsgHandler(MsgHandler theMsgHandler) throws MCException
	{
		if (isStarted()) throw new IllegalStateException("Attempt to remove a message handler after the message listener has begun.");
		myMsgHandlers.remove(theMsgHandler.getMessageClass());
	}

	public void purge() throws MCException
	{
		if (isStarted()) throw new IllegalStateException("Attempt to purge an already started message listener.");
		// Purging uses a temporary receiver with its own session, which is closed even if the
		// purge throws.
		final MsgReceiver aReceiver=new Receiver();
		try
		{
			aReceiver.purge();
		}
		finally
		{
			aReceiver.close();
		}
	}

	@Override
	public void start() throws MCException
	{
		if (isStarted()) throw new IllegalStateException("Attempt to restart an already started message listener.");
		// The flag is set before the receiver exists, so if startReceiver throws, the listener
		// reports started but not running, and stop is needed before start can be called again.
		amStarted=true;
		startReceiver();
	}

	@Override
	public void stop() throws MCException
	{
		// Calling stop on a listener that was never started does nothing.
		if (amStarted)
		{
			stopReceiver();
			amStarted=false;
		}
	}

	@Override
	public boolean isStarted()
	{
		return amStarted;
	}

	@Override
	public boolean isRunning()
	{
		// A listener that is started but has no receiver had its receiver stopped after a failure,
		// or its start failed.
		if (!isStarted()) return false;
		synchronized (this)
		{
			return myMsgReceiver!=null;
		}
	}

	private void startReceiver() throws MCException
	{
		final MsgReceiver theReceiver=new Receiver();
		synchronized (this)
		{
			myMsgReceiver=theReceiver;
			notifyAll();
		}
		// The receiver is published before the JMS listener is installed. Each delivered message
		// is then processed synchronously on the delivery thread.
		theReceiver.setMessageListener(new MessageListener()
		{
			@Override
			public void onMessage(final Message theMessage)
			{
				new MCCallBack(myGuarantor)
				{
					@Override
					public void doRun() throws MCException
					{
						new MessageRequest(theReceiver,theMessage).run();
					}

					@Override
					public void onFail() throws MCException
					{
						// The close runs on a new thread because this code is inside onMessage,
						// and closing the session there would wait for this same listener to
						// return.
						new Thread()
						{
							@Override
							public void run()
							{
								try
								{
									stopReceiver();
								}
								catch (MCException e)
								{
									try
									{
										myMsgContext.getLogger().logError(0,"MSG:StopFailed","Couldn't stop message receiver: "+e.getDebugTrace());
									}
									catch (MCException ignored){}
								}
							}
						}.start();
						super.onFail();
					}

					@Override
					public void doReportException(MCException theException) throws MCException
					{
						myMsgContext.getLogger().logFatalError(0,"MSG:ListenerFailed","Message listener failed: "+theException.getDebugTrace());
					}
				}.run();
			}
		});
	}

	private void stopReceiver() throws MCException
	{
		synchronized (this)
		{
			if (myMsgReceiver!=null)
			{
				try
				{
					myMsgReceiver.close();
				}
				finally
				{
					myMsgReceiver=null;
					notifyAll();
				}
			}
		}
	}

	private class MessageRequest extends RequestCommand
	{
		private final MsgReceiver myReceiver;
		private final Message myMessage;

		public MessageRequest(MsgReceiver theReceiver, Message theMessage) throws MCException
		{
			myReceiver=theReceiver;
			myMessage=theMessage;
		}

		@Override
		public void doRun() throws MCException
		{
			final IncomingRequest theRequest=myReceiver.createIncomingRequest(myMessage);
			try
			{
				String theClass=theRequest.getMessage().getMessageClass();
				// Classes starting with "*" are reserved. Only the heartbeat trigger class is
				// accepted; any other such class is rejected as invalid and, where possible, gets
				// an error reply.
				if (theClass.startsWith("*"))
				{
					if (theClass.equals(HeartbeatTrigger.MESSAGE_CLASS))
					{
						myMsgContext.doHeartbeat();
					}
					else
					{
						throw new MCInvalidRequestException("ErrorInvalidMessage","Unrecognised special message class: "+theClass);
					}
				}
				else
				{
					myMsgContext.doHeartbeat();
					// Validaters fill this map with handler replacements. For example, if a
					// validater maps the handler registered for class "X" to another handler H2,
					// then H2 handles the message. Validaters run in the order they were added,
					// and a later entry for the same key overwrites an earlier one.
					final Map<MsgHandler,MsgHandler> theMsgHandlerSubs=new HashMap<MsgHandler,MsgHandler>();
					for (Iterator<MsgValidater> eachMsgValidater = myMsgValidaters.iterator(); eachMsgValidater.hasNext();)
					{
						final MsgValidater aMsgValidater=eachMsgValidater.next();
						aMsgValidater.doValidateMessage(theRequest,theMsgHandlerSubs);
					}
					// An unknown class is rejected before any handler is looked up.
					if (!myMsgHandlers.containsKey(theClass)) throw new MCInvalidRequestException("ErrorInvalidMessage","Unrecognised message class: "+theClass);
					MsgHandler theMsgHandler=myMsgHandlers.get(theClass);
					if (theMsgHandlerSubs.containsKey(theMsgHandler)) theMsgHandler=theMsgHandlerSubs.get(theMsgHandler);
					theMsgHandler.doHandleMessage(theRequest);
				}
			}
			catch(MCInvalidRequestException e)
			{
				// An invalid request gets an error reply with its own error code and is logged as
				// a warning, while a runtime exception gets the fixed code "MsgHandlerException".
				// Other MCExceptions are not caught here.
				replyError(theRequest.getReplier(),e.getErrorCode(),e.getMessage());
				myMsgContext.getLogger().logWarning(0,"MSG:Invalid","Invalid message: "+e.getDebugTrace());
			}
			catch(MCRuntimeException e)
			{
				replyError(theRequest.getReplier(),"MsgHandlerException",e.getMessage());
				myMsgContext.getLogger().logError(0,"MSG:Exception","Exception message: "+e.getDebugTrace());
			}
			finally
			{
				// Acknowledging in finally covers messages that were handled, rejected or failed
				// alike. Under CLIENT_ACKNOWLEDGE this also acknowledges every earlier message
				// consumed by the session.
				theRequest.acknowledge();
			}
		}

		private void replyError(MsgReplier replier, String errorCode, String message) {
			// Without a replier no error reply is sent.
			if (replier == null) return;
			try
			{
				// Failures while sending the reply are ignored, so the logging that follows
				// replyError still happens.
				Msg aMsgInvalidRequest=replier.createMsg();
				aMsgInvalidRequest.setError(errorCode,message);
				replier.send(aMsgInvalidRequest);
			}
			catch (MCException e){}
		}

		@Override
		public void doReportException(MCException theException) throws MCException
		{
			myMsgContext.getLogger().logError(0,"MSG:RequestFailed","Message handling failed: "+theException.getDebugTrace());
		}
	}

	private QueueSession createSession(QueueConnection theConnection) throws MCException
	{
		try
		{
			// The session is non-transacted and uses client acknowledgement, which matches the
			// explicit acknowledge after each request.
			return theConnection.createQueueSession(false,Session.CLIENT_ACKNOWLEDGE);
		}
		catch (JMSException e)
		{
			throw new MCFatalException("Couldn't create session for message listener",e);
		}
	}

	/**
	 * Each Receiver creates a fresh session from the context's connection and owns it, closing it
	 * after its consumer.
	 */
	private class Receiver extends MsgReceiver
	{
		public Receiver() throws MCException
		{
			super(myMsgContext,createSession(myMsgContext.getQueueConnection()),myQueue);
		}

		@Override
		public void close() throws MCException
		{
			try
			{
				super.close();
			}
			finally
			{
				try
				{
					// The session is closed even if closing the consumer throws. If both fail, the
					// session error thrown here replaces the earlier one.
					getSession().close();
				}
				catch (JMSException e)
				{
					throw messagingError("Couldn't close the message listener's session",e);
				}
			}
		}
	}
}
