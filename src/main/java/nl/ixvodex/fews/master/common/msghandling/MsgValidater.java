/*
 * Checks an incoming request before dispatch. It can reject the request by throwing, or add
 * handler substitutions to the shared map.
 */
package nl.ixvodex.fews.master.common.msghandling;

import java.util.Map;

import nl.ixvodex.fews.master.common.messaging.IncomingRequest;
import nl.ixvodex.fews.master.common.root.MCException;

public interface MsgValidater
{
	public void doValidateMessage(IncomingRequest theRequest, Map<MsgHandler,MsgHandler> theMsgHandlerSubs) throws MCException;
}
