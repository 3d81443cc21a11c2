/*
 * Adds a logger and the doHeartbeat callback to MsgSource. MsgListener calls doHeartbeat for
 * trigger messages and for every regular message.
 */
package nl.ixvodex.fews.master.common.msghandling;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.messaging.MsgSource;
import nl.ixvodex.fews.master.common.root.MCException;

public interface MsgContext extends MsgSource {
	public Logger getLogger() throws MCException;
	public void doHeartbeat() throws MCException;
}
