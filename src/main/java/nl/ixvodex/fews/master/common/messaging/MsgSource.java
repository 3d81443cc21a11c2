/*
 * Supplies what senders and receivers need from their owner: the shared queue connection, a
 * Source, and a hook run on each newly created Msg.
 */
package nl.ixvodex.fews.master.common.messaging;

import javax.jms.QueueConnection;

import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;

public interface MsgSource
{
	public Source getSource() throws MCException;
	public QueueConnection getQueueConnection() throws MCException;
	public void onAfterCreate(Msg theMsg) throws MCException;
}
