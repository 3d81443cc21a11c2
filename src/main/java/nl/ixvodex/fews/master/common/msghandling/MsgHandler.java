/*
 * Handles one message class. MsgListener keys its handlers by getMessageClass, so a second handler
 * for the same class replaces the first.
 */
package nl.ixvodex.fews.master.common.msghandling;

import nl.ixvodex.fews.master.common.messaging.IncomingRequest;
import nl.ixvodex.fews.master.common.root.MCException;

public interface MsgHandler
{
	public String getMessageClass() throws MCException;
	public void doHandleMessage(IncomingRequest theRequest) throws MCException;
}
