package nl.ixvodex.fews.master.common.messaging;

import nl.ixvodex.fews.master.common.root.MCException;

/** Reply processor.  The provided sub-class specifies the message handling. */
public interface ReplyProcessor
{
	/** Called when an incoming reply is recieved.  This method should do all processing necesary to handle the reply message. */
	public void handleReply(Msg theReply) throws MCException;
}
