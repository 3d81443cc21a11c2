/*
 * Holds a reply timeout and manages reply queues as JMS temporary queues: getQueue creates a new
 * one on the given session and closeQueue deletes it. closeQueue casts, so it accepts only
 * temporary queues, such as those from getQueue.
 */
package nl.ixvodex.fews.master.common.messaging;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueSession;
import javax.jms.TemporaryQueue;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.Interval;

public class ReplyQueue
{
	private final Interval myTimeout;

	public ReplyQueue(Interval theTimeout) throws MCException
	{
		myTimeout=theTimeout;
	}


	public Queue getQueue(QueueSession theSession) throws MCException, JMSException
	{
		return theSession.createTemporaryQueue();
	}

	public void closeQueue(Queue theQueue) throws MCException, JMSException
	{
		((TemporaryQueue)theQueue).delete();
	}

	public Interval getTimeout() throws MCException
	{
		return myTimeout;
	}
}
